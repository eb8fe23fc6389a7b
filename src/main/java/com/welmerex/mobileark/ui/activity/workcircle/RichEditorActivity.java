package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.richeditor.RichEditor;
import com.welmerex.mobileark.ui.widget.richeditor.RichTextEditor;
import com.welmerex.mplus.R;

/**
 * Writes the body of a long article ("content": its HTML so far) in the rich editor; "done"
 * returns RESULT_OK with the HTML under "content" ("" when nothing was written). Back leaves it
 * unchanged.
 */
public class RichEditorActivity extends BaseActivity {

	public static final String CONTENT = "content";

	private RichTextEditor richTextEditor;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_rich_editor);
		richTextEditor = (RichTextEditor) findViewById(R.id.mobark_rich_text_editor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(R.string.circle_post_long_article);
		String content = getIntent().getStringExtra(CONTENT);
		if (content != null) {
			richTextEditor.setText(content);
		}
		showRightTxt(getString(R.string.work_circle_tab_listbar_done));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				richTextEditor.getText(new RichEditor.GetHtmlListener() {
					@Override
					public void onGetHtml(String html) {
						Intent intent = new Intent();
						intent.putExtra(CONTENT, html);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
