package co.brivalix.sdk;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int alignment_marker_margin=0x7f050002;
        public static final int alignment_marker_thickness=0x7f050003;
        public static final int transition_bottom_bar_height=0x7f050004;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int generic=0x7f020001;
        public static final int ic_settings_48dp=0x7f020002;
        public static final int quantum_ic_arrow_back_white_24=0x7f020003;
        public static final int quantum_ic_arrow_downward_white_24=0x7f020004;
        public static final int quantum_ic_arrow_upward_white_24=0x7f020005;
        public static final int quantum_ic_settings_white_24=0x7f020006;
        public static final int transition=0x7f020007;
        public static final int unityads_background_button_pause=0x7f020008;
        public static final int unityads_icon_play=0x7f020009;
        public static final int unityads_icon_speaker_base=0x7f02000a;
        public static final int unityads_icon_speaker_triangle=0x7f02000b;
        public static final int unityads_icon_speaker_waves=0x7f02000c;
    }
    public static final class color {
        public static final int alignment_marker_color=0x7f070000;
    }
    public static final class id {
        public static final int back_button=0x7f080003;
        public static final int button=0x7f08000b;
        public static final int cardboard_view=0x7f080001;
        public static final int divider=0x7f080009;
        public static final int transition_bottom_frame=0x7f080007;
        public static final int transition_frame=0x7f080002;
        public static final int transition_icon=0x7f080005;
        public static final int transition_question_text=0x7f080008;
        public static final int transition_switch_action=0x7f08000a;
        public static final int transition_text=0x7f080006;
        public static final int transition_top_frame=0x7f080004;
        public static final int ui_alignment_marker=0x7f08000d;
        public static final int ui_back_button=0x7f08000c;
        public static final int ui_layout=0x7f080000;
        public static final int ui_settings_icon=0x7f08000e;
        public static final int unityAdsAudioToggleView=0x7f080019;
        public static final int unityAdsMuteButtonSpeakerWaves=0x7f08000f;
        public static final int unityAdsMuteButtonSpeakerX=0x7f080010;
        public static final int unityAdsPauseButton=0x7f080011;
        public static final int unityAdsVideoBufferingText=0x7f080014;
        public static final int unityAdsVideoCountDown=0x7f080015;
        public static final int unityAdsVideoSkipText=0x7f080013;
        public static final int unityAdsVideoTimeLeftPrefix=0x7f080016;
        public static final int unityAdsVideoTimeLeftSuffix=0x7f080018;
        public static final int unityAdsVideoTimeLeftText=0x7f080017;
        public static final int unityAdsVideoView=0x7f080012;
    }
    public static final class layout {
        public static final int back_button=0x7f030000;
        public static final int common_ui=0x7f030001;
        public static final int transition_view=0x7f030002;
        public static final int transitiontest=0x7f030003;
        public static final int ui_layer=0x7f030004;
        public static final int ui_layer_with_portrait_support=0x7f030005;
        public static final int unityads_button_audio_toggle=0x7f030006;
        public static final int unityads_button_pause=0x7f030007;
        public static final int unityads_view_video_paused=0x7f030008;
        public static final int unityads_view_video_play=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f04000a;
        public static final int got_it=0x7f04000b;
        public static final int place_your_phone_into_cardboard=0x7f04000c;
        public static final int place_your_viewer_into_viewer_format=0x7f04000d;
        public static final int switch_viewer_action=0x7f04000e;
        public static final int switch_viewer_prompt=0x7f04000f;
        public static final int unityads_buffering_text=0x7f040003;
        public static final int unityads_default_video_length_text=0x7f040009;
        public static final int unityads_lib_name=0x7f040000;
        public static final int unityads_mute_character=0x7f040002;
        public static final int unityads_skip_video_prefix=0x7f040006;
        public static final int unityads_skip_video_suffix=0x7f040007;
        public static final int unityads_skip_video_text=0x7f040008;
        public static final int unityads_tap_to_continue=0x7f040001;
        public static final int unityads_video_end_prefix=0x7f040004;
        public static final int unityads_video_end_suffix=0x7f040005;
        public static final int viewer_configured_dialog_title=0x7f040010;
        public static final int viewer_configured_message_format=0x7f040011;
    }
    public static final class style {
        public static final int CardboardDialogTheme=0x7f060002;
        public static final int UiButton=0x7f060003;
        public static final int UnityThemeSelector=0x7f060004;
        public static final int common_button_done=0x7f060000;
        public static final int common_text_put_on_goggles=0x7f060001;
    }
}
