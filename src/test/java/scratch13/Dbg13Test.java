package scratch13;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.Utils;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Dbg13Test extends BackendTestBase {
    @Test
    public void dbg() throws Exception {
        amy.grantModules("content");
        login("amy", "pw1");
        File dir = new File(Utils.getAppDirectory("oa_at4"));
        FileUtils.writeStringToFile(new File(dir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>oa</appid><appname>OA</appname><version>1.0</version><apptype>4</apptype><enginetype>0</enginetype><indexhtml>index.html</indexhtml></config>", StandardCharsets.UTF_8);
        File c = new File(Utils.getAppDirectory("crm_at1"));
        FileUtils.writeStringToFile(new File(c, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>crm</appid><appname>CRM</appname><version>1.0</version><faceentry><file>page/index.html</file></faceentry></config>", StandardCharsets.UTF_8);
        ExmobiDB.getInstance().insertFileSize("crm", "ec01", "1KB", "", "", "");
        System.out.println("DBG q=" + ExmobiDB.getInstance().queryAll("ec01"));
        System.out.println("DBG ecid=" + Global.getInstance().getSettinfo().getEcid());
        for (AppDataInfo a : AppUtils.getAllAppDataInfo(true)) System.out.println("DBG app " + a.appid_ + " " + a.apptype + " net=" + a.isCorrectNetwork());
        AppManager.getInstance().searchInstalledWidget(false);
        Thread.sleep(2000);
        System.out.println("DBG installed " + AppManager.getInstance().getInstalledWidgets().size() + " has " + AppManager.getInstance().hasApp("oa", "4"));
    }
}
