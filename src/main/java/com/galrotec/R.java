package com.galrotec;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int left_in=0x7f040002;
        public static final int left_out=0x7f040003;
        public static final int right_in=0x7f040004;
        public static final int right_out=0x7f040005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int ch=0x7f050001;
        public static final int unch=0x7f050000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_setting=0x7f020002;
        public static final int button=0x7f020003;
        public static final int button1=0x7f020004;
        public static final int button2=0x7f020005;
        public static final int button3=0x7f020006;
        public static final int button4=0x7f020007;
        public static final int button5=0x7f020008;
        public static final int button_left=0x7f020009;
        public static final int button_right=0x7f02000a;
        public static final int circle=0x7f02000b;
        public static final int close=0x7f02000c;
        public static final int dialog_bg=0x7f02000d;
        public static final int edt_bg=0x7f02000e;
        public static final int ic_about=0x7f02000f;
        public static final int ic_back=0x7f020010;
        public static final int ic_close=0x7f020011;
        public static final int ic_contact=0x7f020012;
        public static final int ic_drawer=0x7f020013;
        public static final int ic_exit=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int ic_news=0x7f020016;
        public static final int ic_news_back=0x7f020017;
        public static final int ic_news_go=0x7f020018;
        public static final int ic_question=0x7f020019;
        public static final int ic_rate1=0x7f02001a;
        public static final int ic_rate2=0x7f02001b;
        public static final int ic_rate3=0x7f02001c;
        public static final int ic_rate4=0x7f02001d;
        public static final int ic_rate5=0x7f02001e;
        public static final int ic_rate6=0x7f02001f;
        public static final int ic_setting=0x7f020020;
        public static final int ic_share=0x7f020021;
        public static final int list_selector=0x7f020022;
        public static final int off=0x7f020023;
        public static final int on=0x7f020024;
        public static final int pic1=0x7f020025;
        public static final int pic2=0x7f020026;
        public static final int pic3=0x7f020027;
        public static final int pic4=0x7f020028;
        public static final int post_bg=0x7f020029;
        public static final int post_bg2=0x7f02002a;
        public static final int row_bg=0x7f02002b;
        public static final int title_bg=0x7f02002c;
        public static final int toggle=0x7f02002d;
    }
    public static final class id {
        public static final int RootView=0x7f080007;
        public static final int btn_back=0x7f08002b;
        public static final int btn_no=0x7f080002;
        public static final int btn_ok=0x7f080003;
        public static final int btn_send=0x7f080010;
        public static final int btn_try=0x7f08002a;
        public static final int ch_en=0x7f080029;
        public static final int drawer_layout=0x7f080013;
        public static final int edt_email=0x7f08000d;
        public static final int edt_matn=0x7f08000f;
        public static final int edt_mobile=0x7f08000e;
        public static final int edt_name=0x7f08000c;
        public static final int frame_container=0x7f080014;
        public static final int frm=0x7f080015;
        public static final int imageView=0x7f080009;
        public static final int imageView2=0x7f08001d;
        public static final int imageView5=0x7f080028;
        public static final int img=0x7f080026;
        public static final int img_back=0x7f080031;
        public static final int img_bg=0x7f080008;
        public static final int img_close=0x7f080005;
        public static final int img_close1=0x7f080017;
        public static final int img_drawer=0x7f080030;
        public static final int img_icon=0x7f08002c;
        public static final int img_share=0x7f08002e;
        public static final int lay_1=0x7f08001b;
        public static final int lay_2=0x7f08001e;
        public static final int lay_3=0x7f08001f;
        public static final int lay_4=0x7f080020;
        public static final int lay_5=0x7f080021;
        public static final int lay_6=0x7f080022;
        public static final int listView=0x7f080012;
        public static final int list_slidermenu=0x7f080018;
        public static final int main_navigation_button=0x7f08002d;
        public static final int pb=0x7f080023;
        public static final int progressBar=0x7f080011;
        public static final int scrollView=0x7f08000b;
        public static final int textView=0x7f080019;
        public static final int textView2=0x7f08001a;
        public static final int textView3=0x7f080024;
        public static final int textView5=0x7f080000;
        public static final int textView6=0x7f08001c;
        public static final int title=0x7f08002f;
        public static final int txt_date=0x7f080027;
        public static final int txt_error=0x7f080001;
        public static final int txt_msg=0x7f080006;
        public static final int txt_subject=0x7f080004;
        public static final int txt_title=0x7f080025;
        public static final int webView=0x7f080016;
        public static final int webView2=0x7f08000a;
    }
    public static final class layout {
        public static final int dialog_exit=0x7f030000;
        public static final int dialog_msg=0x7f030001;
        public static final int dialog_rate=0x7f030002;
        public static final int layout_about=0x7f030003;
        public static final int layout_contact=0x7f030004;
        public static final int layout_list=0x7f030005;
        public static final int layout_main=0x7f030006;
        public static final int layout_mypage=0x7f030007;
        public static final int layout_rate=0x7f030008;
        public static final int layout_rss_item=0x7f030009;
        public static final int layout_setting=0x7f03000a;
        public static final int layout_splash=0x7f03000b;
        public static final int layout_view=0x7f03000c;
        public static final int layout_warning=0x7f03000d;
        public static final int menu_item=0x7f03000e;
        public static final int view_action_bar=0x7f03000f;
    }
    public static final class string {
        public static final int about=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int cancel=0x7f060011;
        public static final int email=0x7f060004;
        public static final int link=0x7f060001;
        public static final int matn=0x7f060006;
        public static final int mobile=0x7f060005;
        public static final int msg1=0x7f060012;
        public static final int msg2=0x7f060013;
        public static final int msg3=0x7f060014;
        public static final int name=0x7f060003;
        public static final int no=0x7f060016;
        public static final int offer_share_via=0x7f06000f;
        public static final int quite=0x7f060017;
        public static final int rate1=0x7f060018;
        public static final int rate10=0x7f060021;
        public static final int rate11=0x7f060022;
        public static final int rate12=0x7f060023;
        public static final int rate2=0x7f060019;
        public static final int rate3=0x7f06001a;
        public static final int rate4=0x7f06001b;
        public static final int rate5=0x7f06001c;
        public static final int rate6=0x7f06001d;
        public static final int rate7=0x7f06001e;
        public static final int rate8=0x7f06001f;
        public static final int rate9=0x7f060020;
        public static final int send=0x7f060007;
        public static final int setting1=0x7f060024;
        public static final int setting2=0x7f060025;
        public static final int text4=0x7f06000b;
        public static final int text5=0x7f06000c;
        public static final int text6=0x7f06000d;
        public static final int text7=0x7f06000e;
        public static final int try1=0x7f060010;
        public static final int txt1=0x7f060008;
        public static final int txt2=0x7f060009;
        public static final int txt3=0x7f06000a;
        public static final int yes=0x7f060015;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int FullHeightDialog=0x7f070002;
        public static final int PauseDialogAnimation=0x7f070003;
    }
}
