package com.welmerex.mobileark.ui.adapter.workcircle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.widget.ExpandTextView;
import com.welmerex.mobileark.ui.widget.circleat.ClickAtUserSpan;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In a post's text an "@name" is a clickable mention only when U+2005 or the end of the text follows it. */
@RunWith(RobolectricTestRunner.class)
public class CircleListMentionTest {

	private static String[] mentioned(String subject, String... ats) {
		ContactsFixture.signIn("im");
		MAWorkGroupManager.cleaninit();
		Context context = RuntimeEnvironment.getApplication();
		WorkGroupArticleinfo post = new WorkGroupArticleinfo();
		post.id = "a1";
		post.type = "1";
		post.subject = subject;
		post.articleAts.addAll(Arrays.asList(ats));
		List<WorkGroupArticleinfo> posts = new ArrayList<WorkGroupArticleinfo>();
		posts.add(post);
		CircleListAdapter adapter = new CircleListAdapter(context);
		adapter.setdatas(posts);
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
		adapter.onBindViewHolder(holder, 0);
		ExpandTextView subjectView = (ExpandTextView) holder.itemView.findViewById(R.id.mobark_circle_item_subject);
		Spanned text = (Spanned) ((TextView) subjectView.getChildAt(0)).getText();
		ClickAtUserSpan[] spans = text.getSpans(0, text.length(), ClickAtUserSpan.class);
		String[] found = new String[spans.length];
		for (int i = 0; i < spans.length; i++) {
			found[i] = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString();
		}
		Arrays.sort(found);
		return found;
	}

	@Test
	public void aMentionNeedsTheSeparatorOrTheEnd() {
		assertEquals(Arrays.asList("@Ann\u2005", "@Cy"),
				Arrays.asList(mentioned("@Ann\u2005hi @Bob x @Cy", "Ann", "Bob", "Cy")));
		assertEquals(0, mentioned("mail @Bobby later", "Bob").length);
		assertEquals(0, mentioned("no mention here", "Ann").length);
	}
}
