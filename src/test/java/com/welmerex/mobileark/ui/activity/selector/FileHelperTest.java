package com.welmerex.mobileark.ui.activity.selector;

import static org.junit.Assert.assertEquals;

import com.welmerex.mplus.R;

import org.junit.Test;

/** Sizes and icons that the file lists show. */
public class FileHelperTest {

    @Test
    public void sizesUseTheLargestFittingUnit() {
        assertEquals("0B", FileHelper.FormetFileSize(0));
        assertEquals("512B", FileHelper.FormetFileSize(512));
        assertEquals("1.50KB", FileHelper.FormetFileSize(1536));
        assertEquals("2.00MB", FileHelper.FormetFileSize(2L * 1024 * 1024));
        assertEquals("5.1MB", FileHelper.FormetVideoFileSize(5347737));
    }

    @Test
    public void iconFollowsTheExtensionInAnyCase() {
        assertEquals(R.drawable.mobark_info_file_doc, FileHelper.getImageBySuffix("DOCX"));
        assertEquals(R.drawable.mobark_info_file_pdf, FileHelper.getImageByName("report.final.pdf"));
        assertEquals(R.drawable.mobark_info_file_vedio, FileHelper.getImageByName("clip.mp4"));
        assertEquals(R.drawable.mobark_info_file_default, FileHelper.getImageByName("README"));
        assertEquals(R.drawable.mobark_info_file_default, FileHelper.getImageBySuffix("xyz"));
    }
}
