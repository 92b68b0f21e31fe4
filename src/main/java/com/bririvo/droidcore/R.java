package com.bririvo.droidcore;

public final class R {
    public static final class anim {
        public static final int popup_enter=0x7f040009;
        public static final int popup_exit=0x7f04000a;
        public static final int progress_rotate=0x7f04000b;
        public static final int progress_round=0x7f04000c;
    }
    public static final class attr {
        public static final int pageWidth=0x7f010000;
        public static final int barColor=0x7f010001;
        public static final int highlightColor=0x7f010002;
        public static final int fadeDelay=0x7f010003;
        public static final int fadeDuration=0x7f010004;
        public static final int roundRectRadius=0x7f010005;
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int blue=0x7f050004;
        public static final int bh_red=0x7f050009;
        public static final int dark=0x7f050005;
        public static final int index_introduce_bg=0x7f050008;
        public static final int myselect=0x7f050006;
        public static final int red=0x7f050002;
        public static final int silver=0x7f050001;
        public static final int transparent=0x7f050007;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int text_size_10=0x7f060002;
        public static final int text_size_12=0x7f060003;
        public static final int text_size_14=0x7f060004;
        public static final int text_size_16=0x7f060005;
        public static final int text_size_18=0x7f060006;
        public static final int text_size_20=0x7f060007;
        public static final int text_size_22=0x7f060008;
        public static final int text_size_24=0x7f060009;
        public static final int text_size_26=0x7f06000a;
        public static final int text_size_28=0x7f06000b;
        public static final int text_size_6=0x7f060000;
        public static final int text_size_8=0x7f060001;
    }
    public static final class drawable {
        public static final int arrow_down=0x7f020002;
        public static final int arrow_up=0x7f020006;
        public static final int dialog_anim_1=0x7f02002b;
        public static final int dialog_anim_10=0x7f02002c;
        public static final int dialog_anim_11=0x7f02002d;
        public static final int dialog_anim_12=0x7f02002e;
        public static final int dialog_anim_2=0x7f02002f;
        public static final int dialog_anim_3=0x7f020030;
        public static final int dialog_anim_4=0x7f020031;
        public static final int dialog_anim_5=0x7f020032;
        public static final int dialog_anim_6=0x7f020033;
        public static final int dialog_anim_7=0x7f020034;
        public static final int dialog_anim_8=0x7f020035;
        public static final int dialog_anim_9=0x7f020036;
        public static final int dian1=0x7f020037;
        public static final int dian2=0x7f020038;
        public static final int freedialog_bg=0x7f020053;
        public static final int progress_round=0x7f0200d1;
    }
    public static final class id {
        public static final int head_arrowImageView=0x7f09025c;
        public static final int head_contentLayout=0x7f09025b;
        public static final int head_lastUpdatedTextView=0x7f09025f;
        public static final int head_progressBar=0x7f09025d;
        public static final int head_tipsTextView=0x7f09025e;
        public static final int img_dialog_anim=0x7f0901cb;
        public static final int img_dialog_title=0x7f0901bd;
        public static final int load_more=0x7f09025a;
        public static final int pull_to_refresh_progress=0x7f090259;
        public static final int tv_dialog_title=0x7f0901be;
    }
    public static final class layout {
        public static final int commondialog=0x7f03004d;
        public static final int freedialog=0x7f030053;
        public static final int refresh_readmore_footer=0x7f030085;
        public static final int refresh_readmore_head=0x7f030086;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int web_load_msg=0x7f070001;
        public static final int vi_list_view_last_update=0x7f070004;
        public static final int vi_list_view_loadmore=0x7f070002;
        public static final int vi_list_view_pull_down=0x7f070003;
    }
    public static final class style {
        /** Application theme.
         */
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f080001;
        public static final int CommonDialog=0x7f080006;
        public static final int ContentOverlay=0x7f080003;
        public static final int CustomDialog=0x7f080004;
        public static final int CustomProgressDialog=0x7f080005;
        public static final int OppoTheme=0x7f080007;
        public static final int PopupAnimation=0x7f080002;
        public static final int ProgressRound=0x7f080008;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_myapps_widget_Pager.
           @see #com_myapps_widget_Pager_pageWidth
         */
        public static final int[] com_myapps_widget_Pager = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.bririvo.droidcore.R.attr#pageWidth}
          attribute's value can be found in the {@link #com_myapps_widget_Pager} array.
        */
        public static final int com_myapps_widget_Pager_pageWidth = 0;
        /**
          Attributes that can be used with a com_myapps_widget_PagerBar.
          @see #com_myapps_widget_PagerBar_barColor
          @see #com_myapps_widget_PagerBar_fadeDelay
          @see #com_myapps_widget_PagerBar_fadeDuration
          @see #com_myapps_widget_PagerBar_highlightColor
          @see #com_myapps_widget_PagerBar_roundRectRadius
         */
        public static final int[] com_myapps_widget_PagerBar = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.bririvo.droidcore.R.attr#barColor}
          attribute's value can be found in the {@link #com_myapps_widget_PagerBar} array.
        */
        public static final int com_myapps_widget_PagerBar_barColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.bririvo.droidcore.R.attr#fadeDelay}
          attribute's value can be found in the {@link #com_myapps_widget_PagerBar} array.
        */
        public static final int com_myapps_widget_PagerBar_fadeDelay = 2;
        /**
          <p>This symbol is the offset where the {@link com.bririvo.droidcore.R.attr#fadeDuration}
          attribute's value can be found in the {@link #com_myapps_widget_PagerBar} array.
        */
        public static final int com_myapps_widget_PagerBar_fadeDuration = 3;
        /**
          <p>This symbol is the offset where the {@link com.bririvo.droidcore.R.attr#highlightColor}
          attribute's value can be found in the {@link #com_myapps_widget_PagerBar} array.
        */
        public static final int com_myapps_widget_PagerBar_highlightColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.bririvo.droidcore.R.attr#roundRectRadius}
          attribute's value can be found in the {@link #com_myapps_widget_PagerBar} array.
        */
        public static final int com_myapps_widget_PagerBar_roundRectRadius = 4;
    }
}
