/*
 * Browses one kind of cloud document as a folder tree. onCreate asks once for the whole tree; each
 * openFolder lists the cached child folders at once, then asks for that folder's documents, which
 * initHandler appends when they arrive. mItems is shared by the adapter, the click handler and
 * initHandler, with folders first and documents after. Preview and download share one address
 * request, told apart by mDownloading, and uploads run in two steps through HttpFileUploadPost.
 * Subclasses can turn rows into tick boxes through isPicker, isSelected and onDocumentClick.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mcm.DocBiz;
import com.welmerex.mcm.DocUploadItem;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.net.entity.HttpFileUploadPost;
import com.welmerex.mobileark.net.event.mcm.DocUploadEvent;
import com.welmerex.mobileark.net.event.mcm.DocumentSearchEvent;
import com.welmerex.mobileark.net.event.mcm.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobileark.net.event.mcm.GetFolderListEvent;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.FolderList;
import com.welmerex.mobileark.net.rsp.mcm.DocUploadRsp;
import com.welmerex.mobileark.net.rsp.mcm.DocumentSearchRsp;
import com.welmerex.mobileark.net.rsp.mcm.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobileark.net.rsp.mcm.GetFolderListRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.GetImagePath;
import com.welmerex.util.Utils;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Cloud documents of one kind ("type": "1" enterprise, "2" personal, "3" shared; enterprise when
 * missing), folder by folder: the folder tree comes from GETFOLDERLIST, the documents of the open
 * folder from DOCUMENTSEARCH with an empty keyword. It opens at "rootFolderString" when given,
 * else at the root. A document can be previewed (FILEPREVIEW address), downloaded (recorded among
 * the finished transfers), opened when it was downloaded before, or its properties shown; the
 * right button uploads a file picked from the device's storage to the open folder.
 */
public class EnterpriseDocActivity extends BaseActivity {

	/**
	 * Message codes matched against msg.what in initHandler to route the folder tree, document
	 * search and address responses.
	 */
	private static final int FOLDER_RSP = 1060;
	private static final int SEARCH_RSP = 1059;
	private static final int URL_RSP = 1062;
	private static final int PICK_FILE = 1;

	/**
	 * Defaults to the enterprise value; onCreate replaces it with a non-empty "type" extra, and
	 * every request of this screen sends it.
	 */
	protected String mType = DocumentList.FILE_TYPE.ENTERPRISE.getValue();
	private String mStartFolder;
	/**
	 * Child folders keyed by parent folder id, replaced whole by a successful folder tree response
	 * and empty until then.
	 */
	private HashMap<String, ArrayList<FolderList>> mFolders = new HashMap<String, ArrayList<FolderList>>();
	private String mRootId;
	private String mRootName;
	/**
	 * Id of the folder on screen; uploads go into it and a finished upload reloads it.
	 */
	private String mCurrentId;
	/**
	 * Stack of folder ids left by going down, pushed on a folder click and popped by back; empty
	 * means the screen is at the folder it opened on.
	 */
	private final LinkedList<String> mPath = new LinkedList<String>();
	/**
	 * Folder names collected as openFolder lists children, so the path text can name a folder once
	 * its parent has been shown.
	 */
	private final HashMap<String, String> mFolderNames = new HashMap<String, String>();

	protected final ArrayList<Object> mItems = new ArrayList<Object>();
	protected DocAdapter mAdapter;
	private TextView mPathText;
	private TextView mEmpty;
	/** The document whose download address was asked for. */
	private DocumentList mDownloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("type");
		if (StringUtils.isNotEmpty(type)) {
			mType = type;
		}
		// May be null or empty, in which case the root id from the folder response is opened
		// instead.
		mStartFolder = getIntent().getStringExtra("rootFolderString");
		if (DocumentList.FILE_TYPE.PERSON.getValue().equals(mType)) {
			setTitle(R.string.doc_person);
		} else if (DocumentList.FILE_TYPE.SHARE.getValue().equals(mType)) {
			setTitle(R.string.doc_share);
		} else {
			setTitle(R.string.doc_enterprise);
		}
		GetFolderListEvent req = new GetFolderListEvent();
		req.setType(mType);
		GetFolderListRsp rsp = new GetFolderListRsp();
		rsp.setType(mType);
		showProgressBar();
		sendHttpMsg(req, rsp);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_doc_list);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mPathText = (TextView) findViewById(R.id.doc_path);
		mEmpty = (TextView) findViewById(R.id.doc_empty);
		ListView list = (ListView) findViewById(R.id.doc_list);
		mAdapter = new DocAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = mItems.get(position);
				if (item instanceof FolderList) {
					FolderList folder = (FolderList) item;
					// The folder being left is pushed before the child opens, so back can return
					// to it.
					mPath.push(mCurrentId);
					openFolder(folder.getFolderid());
				} else if (item instanceof DocumentList) {
					onDocumentClick((DocumentList) item);
				}
			}
		});
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		showRightTxt(getString(R.string.doc_upload));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The system picker offers any openable file; its result comes back to
				// onActivityResult under PICK_FILE.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
						.addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent or a uri the path helper cannot resolve gives a null path and nothing is
		// uploaded; isFile also refuses directories.
		String path = data == null ? null : GetImagePath.getPath(this, data.getData());
		if (requestCode == PICK_FILE && resultCode == RESULT_OK && path != null && new File(path).isFile()) {
			DocUploadEvent req = new DocUploadEvent();
			req.setFilePath(path);
			req.setFileName(new File(path).getName());
			req.setLength(new File(path).length());
			// The file's MD5 is sent as its id and is computed over the whole file right here,
			// before any request is built.
			req.setFileid(FileUtils.getBigFileMD5(path));
			req.setFolderid(mCurrentId);
			req.setFoldertype(mType);
			showProgressBar();
			// Every upload starts with the checkindex step and an empty index; the fresh
			// DocUploadItem receives the final state.
			upload(req, "checkindex", "", new DocUploadItem());
		}
	}

	/**
	 * One step of an upload: "checkindex" asks the server where to go on from, "upload" sends the
	 * file from there.
	 */
	private void upload(final DocUploadEvent file, String type, String index, final DocUploadItem item) {
		// A new request is built for each step from the earlier one's fields, so the earlier
		// request keeps its own type and index.
		final DocUploadEvent req = new DocUploadEvent();
		req.setFilePath(file.getFilePath());
		req.setFileName(file.getFileName());
		req.setLength(file.getLength());
		req.setFileid(file.getFileid());
		req.setFolderid(file.getFolderid());
		req.setFoldertype(file.getFoldertype());
		req.setType(type);
		req.setIndex(index);
		HttpFileUploadPost post = new HttpFileUploadPost(this);
		post.setReq(req);
		post.setItem(item);
		post.setCallBack(new HttpFileUploadPost.CallBack() {
			@Override
			public void onSuccess(HttpResponse httpResponse) {
				DocUploadRsp rsp = new DocUploadRsp();
				rsp.init(httpResponse);
				// Only the checkindex step chains: when the server answers OK or asks for the
				// upload, the upload step starts from the returned index, and the progress bar
				// stays up across both steps.
				if ("checkindex".equals(req.getType()) && (rsp.isOK() || rsp.isGoUpload())) {
					upload(req, "upload", rsp.getUpLoadIndex(), item);
					return;
				}
				hideProgressBar();
				// A file the server already has counts as success, and the folder is reloaded to
				// show it.
				if (rsp.isOK() || rsp.isFileExist()) {
					item.setUploadState(DocUploadItem.STATE_FINISHED);
					showToast(R.string.mcmsdk_upload_success);
					openFolder(mCurrentId);
				} else {
					item.setUploadState(DocUploadItem.STATE_FAILED);
					showToast(StringUtils.isNotEmpty(rsp.getResultmessage()) ? rsp.getResultmessage()
							: getString(R.string.mcmsdk_upload_failed));
				}
			}

			@Override
			public void onFailure() {
				hideProgressBar();
				item.setUploadState(DocUploadItem.STATE_FAILED);
				showToast(R.string.mcmsdk_upload_failed);
			}

			@Override
			public void onAbort() {
				// An aborted upload is reported the same way as a failure.
				onFailure();
			}

			@Override
			public void update(Integer progress) {
			}
		});
		post.execute();
	}

	/**
	 * Whether the rows carry a tick box (the picker).
	 */
	protected boolean isPicker() {
		// Plain browsing shows no tick box; the picker subclass returns true.
		return false;
	}

	/**
	 * Whether the document is ticked (the picker).
	 */
	protected boolean isSelected(DocumentList doc) {
		return false;
	}

	/**
	 * Shows folderId at once from the cached tree, then asks the server for its documents. mItems
	 * is cleared here, so the search response only appends. A null id, as when the tree failed to
	 * load, lists no folders and sends "-1" as the folder.
	 */
	protected void openFolder(String folderId) {
		mCurrentId = folderId;
		mItems.clear();
		ArrayList<FolderList> children = mFolders.get(folderId);
		if (children != null) {
			for (FolderList child : children) {
				mFolderNames.put(child.getFolderid(), child.getFoldername());
				mItems.add(child);
			}
		}
		showItems();
		// The root id shows the root name, a listed folder its own name, and an id never listed,
		// such as a start folder from "rootFolderString", falls back to the root name.
		mPathText.setText(folderId != null && folderId.equals(mRootId) ? mRootName
				: mFolderNames.containsKey(folderId) ? mFolderNames.get(folderId) : mRootName);
		DocumentSearchEvent req = new DocumentSearchEvent();
		req.keyword = "";
		req.folderid = folderId != null ? folderId : "-1";
		req.type = mType;
		DocumentSearchRsp rsp = new DocumentSearchRsp();
		rsp.setType(mType);
		showProgressBar();
		sendHttpMsg(req, rsp);
	}

	private void showItems() {
		mAdapter.notifyDataSetChanged();
		mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	protected void onDocumentClick(final DocumentList doc) {
		final ArrayList<Integer> actions = new ArrayList<Integer>();
		// The menu is built per document, so entry positions vary: no open entry when it was never
		// downloaded, no download entry when not permitted; actions maps the chosen position back
		// to its string id.
		if (DocBiz.isDownloadDocExist(doc.getDocumentid(), this)) {
			actions.add(R.string.doc_open);
		}
		actions.add(R.string.doc_preview);
		actions.add(R.string.doc_property);
		if (doc.isPermitDownload()) {
			actions.add(R.string.doc_download);
		}
		String[] labels = new String[actions.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getString(actions.get(i));
		}
		new AlertDialog.Builder(this).setTitle(doc.getDocumentname())
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dispatch goes by string id, not position; whatever is left is the
						// property entry.
						int action = actions.get(which);
						if (action == R.string.doc_open) {
							DocBiz.doOpenDocument(doc.getDocumentid(), EnterpriseDocActivity.this);
						} else if (action == R.string.doc_preview) {
							preview(doc);
						} else if (action == R.string.doc_download) {
							download(doc);
						} else {
							Intent intent = new Intent(EnterpriseDocActivity.this, DocPropertyActivity.class);
							intent.putExtra("doc", doc);
							startActivity(intent);
						}
					}
				}).show();
	}

	private void preview(DocumentList doc) {
		// Documents not permitted for preview stop here without any request.
		if (!doc.isPreviewPermit()) {
			showToast(R.string.doc_cannot_preview);
			return;
		}
		GetDocDownloadUrlOrPreviewUrlEvent req = new GetDocDownloadUrlOrPreviewUrlEvent();
		req.setType(mType);
		req.setDocumentid(doc.getDocumentid());
		req.setPreviewOp();
		// Clearing mDownloading marks the coming address response as a preview.
		mDownloading = null;
		showProgressBar();
		sendHttpMsg(req, new GetDocDownloadUrlOrPreviewUrlRsp());
	}

	private void download(DocumentList doc) {
		GetDocDownloadUrlOrPreviewUrlEvent req = new GetDocDownloadUrlOrPreviewUrlEvent();
		req.setType(mType);
		req.setDocumentid(doc.getDocumentid());
		req.setDownloadOp();
		// Remembered so the address response is treated as a download of this document.
		mDownloading = doc;
		showProgressBar();
		sendHttpMsg(req, new GetDocDownloadUrlOrPreviewUrlRsp());
	}

	/**
	 * Saves the document from its download address into the documents folder and records the
	 * finished download, which the downloaded and transfer lists show.
	 */
	private void save(final DocumentList doc, String url) {
		// The extension comes from the type: name "report" with type "pdf" is saved as report.pdf,
		// and with no type the bare name is used.
		String name = StringUtils.isNotEmpty(doc.getType()) ? doc.getDocumentname() + "." + doc.getType()
				: doc.getDocumentname();
		new DownloadFile().startDownloadFileByUrl(url, Utils.getDocDownLoadDirectory() + "/" + name,
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File file, Header[] headers) {
						McmDbUtil.getInstance(EnterpriseDocActivity.this).addFinishedDownload(doc, file);
						showToast(R.string.doc_downloaded);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						showToast(R.string.im_chatmessage_filedownloadfail);
					}
				});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case FOLDER_RSP:
			hideProgressBar();
			if (msg.obj instanceof GetFolderListRsp) {
				GetFolderListRsp rsp = (GetFolderListRsp) msg.obj;
				if (rsp.isOK()) {
					// On success the cached tree and root are replaced; on failure they keep their
					// earlier values, and a folder is still opened.
					mFolders = rsp.getfMap();
					mRootId = rsp.getFolderrootid();
					mRootName = rsp.getFolderrootname();
				} else {
					showToast(rsp.getResultmessage());
				}
				openFolder(StringUtils.isNotEmpty(mStartFolder) ? mStartFolder : mRootId);
			}
			break;
		case SEARCH_RSP:
			hideProgressBar();
			if (msg.obj instanceof DocumentSearchRsp) {
				DocumentSearchRsp rsp = (DocumentSearchRsp) msg.obj;
				if (rsp.isOK()) {
					// Documents go after the folders that openFolder already put in mItems.
					mItems.addAll(rsp.getDocList());
				} else {
					showToast(rsp.getResultmessage());
				}
				showItems();
			}
			break;
		case URL_RSP:
			hideProgressBar();
			if (msg.obj instanceof GetDocDownloadUrlOrPreviewUrlRsp) {
				GetDocDownloadUrlOrPreviewUrlRsp rsp = (GetDocDownloadUrlOrPreviewUrlRsp) msg.obj;
				String[] urls = rsp.getPreviewurl();
				// A non-null mDownloading means the request came from download; it is cleared
				// whatever the outcome, so the next response is taken as a preview.
				if (mDownloading != null) {
					if (rsp.isOK() && StringUtils.isNotEmpty(rsp.getDocumenturl())) {
						save(mDownloading, rsp.getDocumenturl());
					} else {
						showToast(rsp.getResultmessage());
					}
					mDownloading = null;
				} else if (rsp.isOK() && urls != null && urls.length > 0) {
					Intent intent = new Intent(this, DocFilePreviewActivity.class);
					// Wrapped in an ArrayList because the preview screen reads it with
					// getStringArrayListExtra.
					intent.putExtra("url", new ArrayList<String>(Arrays.asList(urls)));
					startActivity(intent);
				} else {
					// An OK response without addresses means there is no preview; otherwise the
					// server's message is shown.
					showToast(rsp.isOK() ? getString(R.string.doc_cannot_preview) : rsp.getResultmessage());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back goes up one folder; at the folder the screen opened on, it leaves.
	 */
	@Override
	public void onBackPressed() {
		// A pop reopens the parent folder and fetches its documents again, rather than restoring
		// the earlier rows.
		if (!mPath.isEmpty()) {
			openFolder(mPath.pop());
		} else {
			super.onBackPressed();
		}
	}

	protected class DocAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so both branches set every view, including the tick box visibility
			// and its checked state.
			View view = convertView != null ? convertView
					: LayoutInflater.from(EnterpriseDocActivity.this).inflate(R.layout.mobark_item_doc, parent, false);
			ImageView logo = (ImageView) view.findViewById(R.id.doc_item_logo);
			TextView name = (TextView) view.findViewById(R.id.doc_item_name);
			TextView desc = (TextView) view.findViewById(R.id.doc_item_desc);
			CheckBox check = (CheckBox) view.findViewById(R.id.doc_item_check);
			Object item = mItems.get(position);
			if (item instanceof FolderList) {
				FolderList folder = (FolderList) item;
				logo.setImageResource(R.drawable.mobark_doc_icon);
				name.setText(folder.getFoldername());
				desc.setText(folder.getCreatetime());
				check.setVisibility(View.GONE);
			} else {
				DocumentList doc = (DocumentList) item;
				// The icon is looked up by the document type; a null result falls back to the
				// folder icon resource.
				Drawable icon = FileUtils.getDrawable(Utils.getEMPIcoName(doc.getType()), EnterpriseDocActivity.this);
				if (icon != null) {
					logo.setImageDrawable(icon);
				} else {
					logo.setImageResource(R.drawable.mobark_doc_icon);
				}
				name.setText(StringUtils.isNotEmpty(doc.getType()) ? doc.getDocumentname() + "." + doc.getType()
						: doc.getDocumentname());
				String size = doc.getNetSize();
				// Joins the time and the size with two spaces, e.g. a time then "  2.1M"; a
				// missing part is left out.
				desc.setText((doc.getCreatetime() != null ? doc.getCreatetime() : "")
						+ (StringUtils.isNotEmpty(size) ? "  " + size : ""));
				check.setVisibility(isPicker() ? View.VISIBLE : View.GONE);
				check.setChecked(isSelected(doc));
			}
			return view;
		}
	}
}
