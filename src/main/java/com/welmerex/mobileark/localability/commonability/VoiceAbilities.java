package com.welmerex.mobileark.localability.commonability;

import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.util.AudioRecoderUtil;

/**
 * Recorded voice of H5 pages on the server: upload a recording (localId from stopRecord) to get
 * its serverId, and the address to download a server recording from.
 */
public class VoiceAbilities {

    private static final VoiceAbilities sInstance = new VoiceAbilities();

    /** The server space the page's recordings go to (set by the page's config). */
    private String accessId;

    public static VoiceAbilities getInstance() {
        return sInstance;
    }

    public void config(String accessid) {
        accessId = accessid;
    }

    public void uploadVoice(Html5Fragment fragment, String isShowProgressTips, String localId,
                            final CommonAbilityCallBack callBack) {
        String path = AudioRecoderUtil.getInstance().getFilePathByFileId(localId);
        if (path == null) {
            ResultHolder result = new ResultHolder();
            result.success = false;
            result.resultMessage = "no recording " + localId;
            callBack.onCallBack(result);
            return;
        }
        final ProgressTips tips = ProgressTips.show(fragment, isShowProgressTips);
        new FileUploader(path, accessId, new CommonAbilityCallBack() {
            @Override
            public void onCallBack(ResultHolder result) {
                ProgressTips.dismiss(tips);
                callBack.onCallBack(result);
            }
        }).start();
    }

    /**
     * The address to download the server recording serverId from; nothing is fetched here, so no
     * waiting dialog is shown.
     */
    public void downloadVoice(Html5Fragment fragment, String serverId, String isShowProgressTips,
                              CommonAbilityCallBack callBack) {
        callBack.onCallBack(ImageAbilities.downloadUrl(serverId));
    }
}
