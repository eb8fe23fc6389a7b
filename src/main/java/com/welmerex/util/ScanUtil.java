/*
 * Routes the text of a scanned code by its content. Web URLs open a preview, and a vCard is parsed
 * into a VCardEntity and shown on the personal-info screen. In-app schemes go to the link helper,
 * and the screen scheme becomes a VScreenEntity posted on an event bus. Anything else, and any
 * vCard or screen entry that fails, is shown as raw text in the preview. Every branch but the
 * app-scheme one finishes the calling activity afterwards.
 */
package com.welmerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.syncml.pim.PropertyNode;
import android.syncml.pim.VCardEntity;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.syncml.pim.VScreenEntity;
import android.syncml.pim.vcard.VCardException;
import android.syncml.pim.vcard.VCardParser;
import android.text.Html;
import android.text.SpannableString;
import android.widget.Toast;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.ScanPersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.widget.qrcode.QRCodeScancerActivity;
import com.welmerex.mplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class ScanUtil {
	private final static String TAG = ScanUtil.class.getSimpleName();

	private ScanUtil() {
	};

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public final static void startScanQRCodeCamera(final Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, QRCodeScancerActivity.class);
		intent.putExtra("parseresult", true);
		mContext.startActivity(intent);
	}

	public final static void parseResult(Activity mContext,String result) {
		String resultSource = result;		
		result = result.trim();
		// Only this check ignores case; the scheme checks below need exact lowercase prefixes.
		if (result.toLowerCase().startsWith("http://")||result.toLowerCase().startsWith("https://")) {
			AppHtmlPreviewActivity.actionStart(mContext, result);
			mContext.finish();
		}else if (result.indexOf("BEGIN:VCARD")>-1&&result.lastIndexOf("END:VCARD")>-1) {
			
			// Takes the text from the first BEGIN:VCARD through the end of the last END:VCARD and
			// drops anything around it.
			String vCardMsg = result.substring(result.indexOf("BEGIN:VCARD"), result.lastIndexOf("END:VCARD")+"END:VCARD".length());
			// Newlines go before known property names so that a vCard packed on one line splits
			// into property lines. For "BEGIN:VCARD FN:Ann TEL:1 END:VCARD" the filter below keeps
			// "BEGIN:VCARD", "FN:Ann", "TEL:1" and "END:VCARD", each trimmed.
			vCardMsg = vCardMsg.replaceAll("BEGIN:VCARD", "BEGIN:VCARD"+"\n")
			.replaceAll("END:VCARD", "\n"+"END:VCARD")
			.replaceAll("VERSION", "\n"+"VERSION")
			.replaceAll("FN:", "\n"+"FN:")
			.replaceAll("URL", "\n"+"URL")
			.replaceAll("TEL", "\n"+"TEL")
			.replaceAll("ROLE", "\n"+"ROLE")
			.replaceAll("ORG", "\n"+"ORG")
			.replaceAll("TITLE", "\n"+"TITLE")
			.replaceAll("ADR", "\n"+"ADR")
			.replaceAll("EMAIL", "\n"+"EMAIL")
			.replaceAll("\t\r", "");
			String[] vcardLine = vCardMsg.split("\n");
			if (vcardLine!=null&&vcardLine.length>0) {
				StringBuilder sb = new StringBuilder();
				for (String line : vcardLine) {
					if (line.indexOf(":")!=-1) {
						sb.append(line.trim()).append("\n");
					}
				}
				// If no line contains a colon, the unfiltered text is parsed instead.
				if (!StringUtils.isEmpty(sb.toString())) {
					vCardMsg = sb.toString();
				}
				
				VCardParser parser = new VCardParser(); 
				VDataBuilder builder = new VDataBuilder();
				boolean parsed;
				try {
					parsed = parser.parse(vCardMsg,"UTF-8", builder);
					// When parse returns false, no screen opens, but the activity is still
					// finished below.
					if(parsed) {
			            VCardEntity vCard = new VCardEntity();
			            List<VNode> pimContacts = builder.vNodeList;
			            for(VNode contact:pimContacts){
			                ArrayList<PropertyNode> props = contact.propList;
			                for(PropertyNode p:props){
			                	String propName = p.propName;
			                	// N and FN both set the name, so the last of them in the card
			                	// wins.
			                	if (propName.equals("N")||propName.equals("FN")) {//姓名
			                		vCard.setUserName(p.propValue);
			                	}else if (propName.equals("ORG")) {//公司
									vCard.setOrg(p.propValue);
								}else if (propName.equals("ROLE")) {//职位
									vCard.setRole(p.propValue);
								}else if (propName.equals("TITLE")) {//title
									vCard.setTitle(p.propValue);
								}else if (propName.equals("TEL")) {//tel
									Set<String> paramMap = p.paramMap_TYPE;
									// The checks run in this order, so a number typed both HOME
									// and CELL goes to the home list. A number with none of these
									// types is kept as a work number.
									if (paramMap.contains("WORK")	&& paramMap.contains("FAX")) {
										vCard.setWorkfax(p.propValue);
									}else if (paramMap.contains("HOME")) {
										if (StringUtils.isNotEmpty(p.propValue))
											vCard.getHomeTel().add(p.propValue);
									}else if (paramMap.contains("CELL")) {
										if (StringUtils.isNotEmpty(p.propValue))
											vCard.getMobile().add(p.propValue);
									}else if(paramMap.contains("WORK")){
										if (StringUtils.isNotEmpty(p.propValue))
										vCard.getWorkTel().add(p.propValue);
									}else{
										if (StringUtils.isNotEmpty(p.propValue))
										vCard.getWorkTel().add(p.propValue);
									}
								}else if (propName.equals("ADR")) {//adr
									Set<String> paramMap = p.paramMap_TYPE;
									List<String> propValues = p.propValue_vector;
									
									int initLen=propValues.size();
                                    // Reverses the address parts in place, then moves the first
                                    // part that Utils.match accepts against the digit pattern to
                                    // the end, keeping the others in order. For example, [a,b,c,d]
                                    // reverses to [d,c,b,a], and if c matches, the swaps give
                                    // [d,b,a,c].
                                    Collections.reverse(propValues);        
                                    for(int i=0;i<initLen;i++){
                                         String part=propValues.get(i);
                                         if(Utils.match("\\d*", part)){//如果是数字 将数字挪到最后一个
                                             for(int j=i;j<initLen-1;j++){
                                                 Collections.swap(propValues, j, j+1);
                                             }
                                             propValues.set(initLen - 1, part);
                                             break;
                                         }
                                    }
									if (paramMap.contains("WORK")) {
										vCard.setCompanyaddr(propValues
												.toArray(new String[initLen]));
									}else if (paramMap.contains("HOME")) {
										vCard.setHomeaddr(propValues
												.toArray(new String[initLen]));
									}else{
										vCard.setCompanyaddr(propValues
												.toArray(new String[initLen]));
									}
								}else if(propName.equals("EMAIL")){
									String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
									// A value that fails the pattern blanks the email, and each
									// EMAIL property overwrites the one before it.
									vCard.setEmail(Utils.match(regex, p.propValue)?p.propValue:"");
			                	}
			                }
			            }

						Intent intent = new Intent(mContext,
								ScanPersonalInfoActivity.class);
						intent.putExtra("entity", vCard);
						mContext.startActivity(intent);					
					} 
				} catch (VCardException e) {
					// Any failure while parsing or mapping falls back to showing the original,
					// untrimmed scan text as HTML.
					AppHtmlPreviewActivity.loadData(Html.toHtml(new SpannableString(resultSource)),mContext);
				} catch (IOException e) {
					AppHtmlPreviewActivity.loadData(Html.toHtml(new SpannableString(resultSource)),mContext);
				}catch (Exception e) {
					AppHtmlPreviewActivity.loadData(Html.toHtml(new SpannableString(resultSource)),mContext);
				}
			}else{
				AppHtmlPreviewActivity.loadData(Html.toHtml(new SpannableString(resultSource)),mContext);
			}
			mContext.finish();
		}else if(result.startsWith("innerapp_scheme://")||result.startsWith("app_scheme://")){
			IntentLinkUtil.toLinkActivity(mContext, result, 1);
		}else if (result.startsWith("screen_scheme://")) {
			// Both the string resource and the policy value must allow screen replay; otherwise
			// only a toast is shown.
			if (Boolean.valueOf(mContext.getString(R.string.screen_replay_enable))&&
					"1".equals(GlobalSet.policy.screenreplay)) {
				VScreenEntity vScreenEntity = createVScreenEntity(result);
				if (vScreenEntity.isSuc) {
					// A valid entity is posted to the bus returned by EventBusMap.get(1).
					EventBusMap.get(1).post(vScreenEntity);
				}else{
					AppHtmlPreviewActivity.loadData(Html.toHtml(new SpannableString(resultSource)),mContext);
				}
			}else{
				Toast.makeText(mContext, R.string.screenrecord_no_perm, Toast.LENGTH_LONG).show();
			}
			mContext.finish();
		}else {
			AppHtmlPreviewActivity.loadData(Html.toHtml(new SpannableString(resultSource)),mContext);
			mContext.finish();
		}
		
	}
	
	public static VScreenEntity createVScreenEntity(String result){
		VScreenEntity vScreenEntity = new VScreenEntity();
		result = result.replaceAll("screen_scheme://", "").replaceAll("\\?", "");
		String[] paraArrsy = result.split("&");
		for (String subStr : paraArrsy) {
			String[] keyvalue = subStr.split("=");
			if (keyvalue.length == 2) {
				if ("ip".equals(keyvalue[0])) {
					vScreenEntity.localIp = keyvalue[1];
				}else if ("port".equals(keyvalue[0])) {
					vScreenEntity.port= keyvalue[1];
				}else if ("mirrorcode".equals(keyvalue[0])) {
					vScreenEntity.mirrorCode= keyvalue[1];
				}	
			}else{
				// Parsing stops at the first segment that does not split into exactly two parts,
				// such as "x" or "a=b=c", so any later pairs are ignored.
				break;
			}
		}
		// Success needs both ip and port; mirrorcode is optional.
		vScreenEntity.isSuc=StringUtils.isNotEmpty(vScreenEntity.localIp)
				&&StringUtils.isNotEmpty(vScreenEntity.port);
		return vScreenEntity;
	}

    public static boolean isMobile(String str) {
        return true;
    }

    public static boolean isPhone(String str) {
        return true;
    }
	
}
