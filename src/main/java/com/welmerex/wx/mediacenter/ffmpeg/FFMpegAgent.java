package com.welmerex.wx.mediacenter.ffmpeg;

// SKELETON-H6
public class FFMpegAgent {
}
