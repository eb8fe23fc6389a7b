package com.welmerex.mobileark.ui.widget.richeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welmerex.mplus.R;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A WYSIWYG HTML editor in a web view: the page (res/raw/mobark_rich_editor_page.html) holds one
 * editable block that these methods drive through its RE.* script. Calls made before the page has
 * loaded are kept and run once it has. The page reports bold, italic and heading state at the
 * cursor to the OnDecorationStateListener.
 */
public class RichEditor extends WebView {

	public enum Type {
		BOLD, ITALIC, H1, H2, H3
	}

	public interface OnDecorationStateListener {
		void onStateChangeListener(String text, List<Type> types);
	}

	/** Gets the editor's HTML; "" when it holds no text, picture or rule. */
	public interface GetHtmlListener {
		void onGetHtml(String html);
	}

	/** Gets the number of text characters in the editor, white space not counted. */
	public interface TextCountListener {
		void onGetTextCount(int count);
	}

	private static final String BRIDGE = "RichEditorBridge";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> pending = new ArrayList<Runnable>();
	private boolean isReady = false;
	private OnDecorationStateListener decorationStateListener;

	public RichEditor(Context context) {
		this(context, null);
	}

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), BRIDGE);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isReady = true;
				for (Runnable r : new ArrayList<Runnable>(pending)) {
					r.run();
				}
				pending.clear();
			}
		});
		loadDataWithBaseURL(null, readPage(context), "text/html", "utf-8", null);
	}

	private static String readPage(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.mobark_rich_editor_page);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void whenReady(Runnable r) {
		if (isReady) {
			r.run();
		} else {
			pending.add(r);
		}
	}

	private void exec(final String script) {
		whenReady(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	private void query(final String script, final ValueCallback<String> callback) {
		whenReady(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, callback);
			}
		});
	}

	public void setHtml(String contents) {
		exec("RE.setHtml(" + JSONObject.quote(contents == null ? "" : contents) + ");");
	}

	public void getHtml(final GetHtmlListener listener) {
		query("RE.getHtml();", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				Object html = decode(value);
				listener.onGetHtml(html instanceof String ? (String) html : "");
			}
		});
	}

	public void getTextCount(final TextCountListener listener) {
		query("RE.getTextCount();", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				Object count = decode(value);
				listener.onGetTextCount(count instanceof Number ? ((Number) count).intValue() : 0);
			}
		});
	}

	private static Object decode(String value) {
		try {
			return new JSONTokener(value).nextValue();
		} catch (Exception e) {
			return null;
		}
	}

	public void setEditorFontSize(int px) {
		exec("RE.setFontSize(" + px + ");");
	}

	/**
	 * Pads the text inside the page. While the view itself is being built (before this class's
	 * fields exist) the view's own padding is set instead.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (pending == null) {
			super.setPadding(left, top, right, bottom);
			return;
		}
		exec("RE.setPadding(" + left + "," + top + "," + right + "," + bottom + ");");
	}

	public void setPlaceholder(String placeholder) {
		exec("RE.setPlaceholder(" + JSONObject.quote(placeholder == null ? "" : placeholder) + ");");
	}

	public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
		this.decorationStateListener = listener;
	}

	public void focusEditor() {
		requestFocus();
		exec("RE.focus();");
	}

	public void undo() {
		exec("RE.exec('undo');");
	}

	public void redo() {
		exec("RE.exec('redo');");
	}

	public void setBold() {
		exec("RE.exec('bold');");
	}

	public void setItalic() {
		exec("RE.exec('italic');");
	}

	public void insertHr() {
		exec("RE.exec('insertHorizontalRule');");
	}

	/**
	 * Turns the block at the cursor into a heading of the given level, or back into a paragraph
	 * when on is false.
	 */
	public void setHeading(int level, boolean on) {
		exec("RE.setHeading(" + level + "," + on + ");");
	}

	public void insertImage(String url, String alt) {
		exec("RE.insertImage(" + JSONObject.quote(url) + "," + JSONObject.quote(alt) + ");");
	}

	/**
	 * Called by the page on its own thread; the listener is told on the main thread.
	 */
	public class Bridge {
		@JavascriptInterface
		public void onStateChange(final String text, final String typeNames) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (decorationStateListener == null) {
						return;
					}
					List<Type> types = new ArrayList<Type>();
					for (String name : typeNames.split(",")) {
						for (Type type : Type.values()) {
							if (type.name().equals(name)) {
								types.add(type);
							}
						}
					}
					decorationStateListener.onStateChangeListener(text, types);
				}
			});
		}
	}
}
