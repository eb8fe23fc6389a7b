package net.brivora.screenrecorder;

public final class R {
    public static final class array {
        public static final int audio_channels = 2131689472;
        public static final int iframeintervals = 2131689480;
        public static final int orientations = 2131689487;
        public static final int video_bitrates = 2131689494;
        public static final int video_framerates = 2131689495;
        public static final int video_resolutions = 2131689496;
    }

    public static final class attr {
        public static final int namespinnerentries = 2130772291;
        public static final int namespinnername = 2130772289;
        public static final int namespinnertextAppearance = 2130772290;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427441;
        public static final int activity_vertical_margin = 2131427442;
    }

    public static final class drawable {
        public static final int ic_stat_recording = 2130838260;
    }

    public static final class id {
        public static final int aac_profile = 2131297513;
        public static final int audio_bitrate = 2131297512;
        public static final int audio_channel_count = 2131297510;
        public static final int audio_codec = 2131297509;
        public static final int audio_format_chooser = 2131297508;
        public static final int avc_profile = 2131297506;
        public static final int container = 2131297499;
        public static final int framerate = 2131297504;
        public static final int iframe_interval = 2131297505;
        public static final int media_format_chooser = 2131297500;
        public static final int orientation = 2131297507;
        public static final int record_button = 2131297515;
        public static final int resolution = 2131297502;
        public static final int sample_rate = 2131297511;
        public static final int video_bitrate = 2131297503;
        public static final int video_codec = 2131297501;
        public static final int with_audio = 2131297514;
    }

    public static final class layout {
        public static final int activity_main = 2130968614;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_round = 2130903041;
    }

    public static final class string {
        public static final int app_name = 2131232421;
    }

    public static final class style {
        public static final int AppTheme = 2131493020;
    }

    public static final class styleable {
        public static final int NamedSpinner_namespinnerentries = 2;
        public static final int[] NamedSpinner;
        public static final int NamedSpinner_namespinnername = 0;
        public static final int NamedSpinner_namespinnertextAppearance = 1;

        static {
            NamedSpinner = new int[]{2130772289, 2130772290, 2130772291};
        }

        public styleable() {
        }
    }
}
