/*
 * Reads and writes the user's login settings, kept as an encrypted XML document named
 * register.xml. loadPerson reads the file and decrypts it with KAesUtil.personInfoDecrypt. It
 * parses the text with DomParser and hands the root to loadPersonInfo, which copies child elements
 * into a PersonInfo. savePerson builds the same XML by hand from a PersonInfo plus GlobalSet
 * values, the device id and shared preferences, then encrypts and writes it.
 * changeGesturesPassword edits one element of the stored document, reEncryptFile moves the whole
 * file from one key to another, and caught exceptions are logged or printed rather than rethrown.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.KAesUtil;
import com.welmerex.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class PersonSet {
    /**
     * 读取当前用户配置信息
     */
    public static PersonInfo loadPerson(Context mContext) {
        PersonInfo pi;
        // A null read means the file is absent or unreadable, and the result is then a default
        // PersonInfo; no path through this method returns null.
        String xhtml = FileUtils.readFile("data/sys/register.xml", mContext);
        if (xhtml == null) {
            ArkSysLogUtil.getInstance().getLogger().e("LOAD_PERSON: register.xml not exit");
            pi = new PersonInfo();
        } else {
            try {
                xhtml = KAesUtil.personInfoDecrypt(xhtml);
            } catch (Exception e) {
                e.printStackTrace();
                // On a first decryption failure the file is read again and decrypted once more; if
                // this second attempt also throws, an empty PersonInfo is returned without
                // parsing.
                try {
                    xhtml = KAesUtil.personInfoDecrypt(FileUtils.readFile("data/sys/register.xml", mContext));
                } catch (Exception ex) {
                    ArkSysLogUtil.getInstance().getLogger().e(ex);
                    return new PersonInfo();
                }
            }

            try {
                // A parse error or a failure inside loadPersonInfo also falls back to an empty
                // PersonInfo.
                DomElement dom = DomParser.parseXmlText(xhtml);
                pi = loadPersonInfo(dom);
            } catch (Exception e) {
                ArkSysLogUtil.getInstance().getLogger().e(e);
                pi = new PersonInfo();
            }
        }
        return pi;
    }

    /**
     * Each child element that is missing leaves the matching field at its PersonInfo default, and
     * a null root yields an all-default object.
     */
    private static PersonInfo loadPersonInfo(DomElement register) {
        PersonInfo per = new PersonInfo();
        if (register == null) {
            per = new PersonInfo(); // 无效的XML配置文件
        } else {
            DomElement account = register.selectChildNode("account");
            if (account != null) {
                // account, password and hidepassword are stored URL-encoded by savePerson, so they
                // are decoded here; for example a%40b+c becomes a@b c, since a plus sign decodes
                // to a space. The catch falls back to the one-argument decode, which uses the
                // platform default charset.
                try {
                    per.setAccount(URLDecoder.decode(account.getText(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    per.setAccount(URLDecoder.decode(account.getText()));
                }
            }

            DomElement password = register.selectChildNode("password");
            if (password != null) {
                try {
                    per.setPassword(URLDecoder.decode(password.getText(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    per.setPassword(URLDecoder.decode(password.getText()));
                }
            }

            DomElement hidepassword = register.selectChildNode("hidepassword");
            if (hidepassword != null) {
                try {
                    per.setHidePassword(URLDecoder.decode(hidepassword.getText(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    per.setHidePassword(URLDecoder.decode(hidepassword.getText()));
                }
            }

            // The flag fields below are copied as raw text, with no decoding or validation.
            DomElement isallowrememberpasswd = register.selectChildNode("isallowrememberpasswd");
            if (isallowrememberpasswd != null) {
                per.setIsallowrememberpasswd(isallowrememberpasswd.getText());
            }

            DomElement isallowrememberuser = register.selectChildNode("isallowrememberuser");
            if (isallowrememberuser != null) {
                per.setIsallowrememberuser(isallowrememberuser.getText());
            }

            DomElement isautologin = register.selectChildNode("isautologin");
            if (isautologin != null) {
                per.setIsautologin(isautologin.getText());

            }

            DomElement isrememberpwd = register.selectChildNode("isrememberpwd");
            if (isrememberpwd != null) {
                per.setIsRememberPwd(isrememberpwd.getText());
            }

            DomElement clientAutologinValidtime = register.selectChildNode("clientAutologinValidtime");
            if (clientAutologinValidtime != null) {
                per.setClientAutologinValidtime(clientAutologinValidtime.getText());
            }

            // savePerson writes the save moment in milliseconds since the epoch here, not a value
            // taken from the PersonInfo.
            DomElement lastLoginTime = register.selectChildNode("lastLoginTime");
            if (lastLoginTime != null) {
                per.setLastLoginTime(lastLoginTime.getText());

            }

            DomElement offlinelogin = register.selectChildNode("offlinelogin");
            if (offlinelogin != null) {
                per.setOfflinelogin(offlinelogin.getText());
            }

            // savePerson fills this element from GlobalSet.LOGIN_ID, so this reads back that
            // global's value at the last save.
            DomElement loginid = register.selectChildNode("loginid");
            if (loginid != null) {
                per.setLoginId(loginid.getText());
            }
        }
        return per;
    }

    /**
     * 保存当前用户配置信息
     */
    public static void savePerson(PersonInfo per, Context mContext) {
        // The elements are written in a fixed order. loadPersonInfo never reads esn, token,
        // tokentimeout, cryptokey or the two gesture entries, which come from global, device or
        // preference state.
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
        sb.append("<register>\r\n");
        String account = "";
        // A null or empty account leaves the element empty, because TextUtils.isEmpty is true for
        // both. Otherwise characters such as & and < become percent escapes; for example a&b is
        // written as a%26b.
        try {
            if (!TextUtils.isEmpty(per.getAccount())) {
                account = URLEncoder.encode(per.getAccount(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            account = URLEncoder.encode(per.getAccount());
        }
        sb.append("<account>").append(account).append("</account>\r\n");

        String password = "";
        try {
            if (!TextUtils.isEmpty(per.getPassword())) {
                password = URLEncoder.encode(per.getPassword(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            password = URLEncoder.encode(per.getPassword());
        }
        sb.append("<password>").append(password).append("</password>\r\n");

        String hidepassword = "";
        try {
            if (!TextUtils.isEmpty(per.getHidePassword())) {
                hidepassword = URLEncoder.encode(per.getHidePassword(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            hidepassword = URLEncoder.encode(per.getHidePassword());
        }
        sb.append("<hidepassword>").append(hidepassword).append("</hidepassword>\r\n");

        // These flags are appended without encoding; a null value becomes the text null, which
        // loadPersonInfo would read back as that literal string.
        sb.append("<isallowrememberpasswd>").append(per.getIsallowrememberpasswd())
                .append("</isallowrememberpasswd>\r\n");
        sb.append("<isallowrememberuser>").append(per.getIsallowrememberuser()).append("</isallowrememberuser>\r\n");
        sb.append("<isautologin>").append(per.getIsautologin()).append("</isautologin>\r\n");
        sb.append("<isrememberpwd>").append(per.getIsRememberPwd()).append("</isrememberpwd>\r\n");
        sb.append("<esn>").append(AppConstant.getImei(mContext)).append("</esn>\r\n");
        sb.append("<token>").append(GlobalSet.secrettoken).append("</token>\r\n");
        sb.append("<tokentimeout>").append(GlobalSet.tokentimeout).append("</tokentimeout>\r\n");
        sb.append("<clientAutologinValidtime>").append(per.getClientAutologinValidtime())
                .append("</clientAutologinValidtime>\r\n");
        // The stored login time is the clock at save time, not per's own lastLoginTime.
        sb.append("<lastLoginTime>").append(System.currentTimeMillis() + "").append("</lastLoginTime>\r\n");
        sb.append("<cryptokey>").append(GlobalSet.encrykey).append("</cryptokey>\r\n");

        sb.append("<offlinelogin>").append(per.getOfflinelogin()).append("</offlinelogin>\r\n");
        sb.append("<gesturesintervaltime>").append(GlobalSet.INTERVAL_PWD).append("</gesturesintervaltime>\r\n");
        // The gesture password is copied from the shared preferences key password, with an empty
        // default when it is absent.
        sb.append("<gesturespassword>")
                .append(SharedPreferencesHelper.getInstance(mContext).getString("password", ""))
                .append("</gesturespassword>\r\n");
        sb.append("<loginid>").append(GlobalSet.LOGIN_ID).append("</loginid>\r\n");

        String path = Utils.getSysFilePath("sys", "register.xml");
        String Xml = "";
        // If encryption throws, the error is logged and Xml stays empty, so the write below stores
        // an empty string.
        try {
            Xml = KAesUtil.personInfoEncrypt(sb.toString());
        } catch (Exception e) {
            ArkSysLogUtil.getInstance().getLogger().e(e);
        }
        FileUtils.writeFile(path, Xml, mContext);
    }

    /***
     * 修改和保存新的手势密码
     */
    public static void changeGesturesPassword(Context mContext, String password) {
        // Reads, decrypts and parses the stored document, then replaces only the gesturespassword
        // text in the DOM and writes the document back encrypted.
        String xhtml = FileUtils.readFile("data/sys/register.xml", mContext);
        if (xhtml == null) {
            ArkSysLogUtil.getInstance().getLogger().e("CHANGE_G_PWD: register.xml not exit");
        } else {
            // A decryption failure is only logged, so parsing then runs on the text as it was read
            // from disk.
            try {
                xhtml = KAesUtil.personInfoDecrypt(xhtml);
            } catch (Exception e) {
                ArkSysLogUtil.getInstance().getLogger().e(e);
            }

            try {
                // An exception from parsing, from the element lookup or from setting the text is
                // caught by the outer handler before any write happens.
                DomElement dom = DomParser.parseXmlText(xhtml);
                DomElement _gesturespassword = dom.selectChildNode("gesturespassword");
                _gesturespassword.setText(password);
                String Xml = "";
                // As in savePerson, an encryption failure leaves Xml empty and that empty text is
                // written.
                try {
                    Xml = KAesUtil.personInfoEncrypt(dom.toXml());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileUtils.writeFile("data/sys/register.xml", Xml, mContext);
            } catch (Exception e) {
                ArkSysLogUtil.getInstance().getLogger().e(e);
            }
        }
    }

    /***
     * 使用新的密码重新加密register.xml
     */
    public static void reEncryptFile(Context mContext, String prePwd, String pwd) {
        // Identical keys skip all file work; prePwd must be non-null because equals is called on
        // it.
        if (!prePwd.equals(pwd)) {
            String xhtml = FileUtils.readFile("data/sys/register.xml", mContext);
            if (xhtml == null) {
                ArkSysLogUtil.getInstance().getLogger().e("RE_ENCRYPT: register.xml not exit");
            } else {
                try {
                    // Unlike the other methods, this one uses KAesUtil.decrypt and encrypt with
                    // explicit keys; on a failed decrypt the file keeps its old contents.
                    xhtml = KAesUtil.decrypt(xhtml, prePwd);
                } catch (Exception e) {
                    ArkSysLogUtil.getInstance().getLogger().e(e);
                    return;
                }

                // The text is encrypted with pwd only after the decrypt above succeeded.
                try {
                    // The write sits in the same try as the encryption, so an encryption failure
                    // skips the write.
                    xhtml = KAesUtil.encrypt(xhtml, pwd);
                    FileUtils.writeFile("data/sys/register.xml", xhtml, mContext);
                } catch (Exception e) {
                    ArkSysLogUtil.getInstance().getLogger().e(e);
                }

            }
        }
    }
}
