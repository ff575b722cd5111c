package com.aldevo.iremote;

public final class R {

    public static final class drawable {
        public static final int action_bg=0x7f020000;
        public static final int background=0x7f020001;
        public static final int blue_btn=0x7f020002;
        public static final int car_bg=0x7f020003;
        public static final int daohanglan=0x7f020004;
        public static final int ic_app=0x7f020005;
        public static final int ic_back=0x7f020006;
        public static final int ic_lancher=0x7f020007;
        public static final int iv_bt1=0x7f020008;
        public static final int iv_bt2=0x7f020009;
        public static final int iv_car1=0x7f02000a;
        public static final int iv_car2=0x7f02000b;
        public static final int iv_engine=0x7f02000c;
        public static final int iv_findcar_bg=0x7f02000d;
        public static final int iv_findcar_src=0x7f02000e;
        public static final int iv_findcar_src_nor=0x7f02000f;
        public static final int iv_findcar_src_press=0x7f020010;
        public static final int iv_lock_bg=0x7f020011;
        public static final int iv_lock_src=0x7f020012;
        public static final int iv_lock_src_nor=0x7f020013;
        public static final int iv_lock_src_press=0x7f020014;
        public static final int iv_mute_bg=0x7f020015;
        public static final int iv_mute_src_nor=0x7f020016;
        public static final int iv_mute_src_press=0x7f020017;
        public static final int iv_signal1=0x7f020018;
        public static final int iv_signal2=0x7f020019;
        public static final int iv_start_src=0x7f02001a;
        public static final int iv_unlock_bg=0x7f02001b;
        public static final int iv_unlock_src=0x7f02001c;
        public static final int iv_unlock_src_nor=0x7f02001d;
        public static final int iv_unlock_src_press=0x7f02001e;
        public static final int iv_up_src=0x7f02001f;
        public static final int iv_weix_nor=0x7f020020;
        public static final int iv_weix_press=0x7f020021;
        public static final int iv_weix_src=0x7f020022;
        public static final int lock_btn=0x7f020023;
        public static final int rb_bg_nor=0x7f020024;
        public static final int rb_bg_sel=0x7f020025;
        public static final int rb_bg_selector=0x7f020026;
        public static final int sep=0x7f020027;
        public static final int setting_bg=0x7f020028;
        public static final int siren_btn=0x7f020029;
        public static final int startstop_btn=0x7f02002a;
        public static final int tab_bg=0x7f02002b;
        public static final int tab_color=0x7f02002c;
        public static final int tab_nor=0x7f02002d;
        public static final int tab_press=0x7f02002e;
        public static final int tab_sel=0x7f02002f;
        public static final int trunk_btn=0x7f020030;
        public static final int unlock_btn=0x7f020031;
        public static final int transparent=0x7f020032;
        public static final int white=0x7f020033;
        public static final int black=0x7f020034;
        public static final int red=0x7f020035;
        public static final int list_item_press=0x7f020036;
    }


    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_control=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_msg_detail=0x7f030003;
        public static final int activity_msg_list=0x7f030004;
        public static final int activity_protect=0x7f030005;
        public static final int activity_setting=0x7f030006;
        public static final int activity_splash=0x7f030007;
        public static final int custom_title=0x7f030008;
        public static final int device_list=0x7f030009;
        public static final int device_name=0x7f03000a;
        public static final int layout_pre_checkbox=0x7f03000b;
        public static final int layout_pre_pre=0x7f03000c;
        public static final int list_device_item=0x7f03000d;
        public static final int list_msg_item=0x7f03000e;
        public static final int message=0x7f03000f;
        public static final int tab_item=0x7f030010;
    }


    public static final class attr {
    }


    public static final class id {
        public static final int scan=0x7f0b0019;
        public static final int button_scan=0x7f0b0014;
        public static final int tv_name=0x7f0b0015;
        public static final int tv_mac=0x7f0b0016;
        public static final int iv_new=0x7f0b0017;
        public static final int tv_tab=0x7f0b0018;
        public static final int discoverable=0x7f0b001a;
        public static final int iv_signal=0x7f0b0002;
        public static final int layout_car=0x7f0b0003;
        public static final int iv_car_bg=0x7f0b0004;
        public static final int iv_light=0x7f0b0005;
        public static final int iv_lock=0x7f0b0006;
        public static final int iv_unlock=0x7f0b0007;
        public static final int iv_mute=0x7f0b0008;
        public static final int iv_weix=0x7f0b000a;
        public static final int iv_back=0x7f0b000b;
        public static final int tv_time=0x7f0b000c;
        public static final int tv_content=0x7f0b000d;
        public static final int list=0x7f0b000e;
        public static final int iv_bt=0x7f0b0000;
        public static final int tv_tips=0x7f0b000f;
        public static final int preference_screen=0x7f0b0010;
        public static final int title_left_text=0x7f0b0011;
        public static final int title_right_text=0x7f0b0012;
        public static final int pb=0x7f0b0013;
        public static final int tv_title=0x7f0b0001;
        public static final int iv_find_car=0x7f0b0009;
    }


    public static final class array {
        public static final int shake_level=0x7f080000;
    }


    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int title_ZuoDunCarBTRunning=0x7f070001;
        public static final int controller=0x7f070002;
        public static final int setting=0x7f070003;
        public static final int title_auto_unlock=0x7f070004;
        public static final int summ_auto_unlock=0x7f070005;
        public static final int title_change_name=0x7f070006;
        public static final int summ_change_name=0x7f070007;
        public static final int title_change_pwd=0x7f070008;
        public static final int summ_change_pwd=0x7f070009;
        public static final int hint_code_=0x7f07000a;
        public static final int tips_pwd_err=0x7f07000b;
        public static final int warnning=0x7f07000c;
        public static final int tips=0x7f07000d;
        public static final int shock=0x7f07000e;
        public static final int phone=0x7f070010;
        public static final int left_time=0x7f07000f;
        public static final int username=0x7f07001c;
        public static final int title_app_ver=0x7f070019;
        public static final int tips_exist=0x7f070018;
        public static final int car_num=0x7f070014;
        public static final int hint_car_num=0x7f070017;
        public static final int summ_car_num=0x7f070016;
        public static final int title_car_num=0x7f070015;
        public static final int title_shake_dialog=0x7f070013;
        public static final int title_shake=0x7f070011;
        public static final int app_ver_release=0x7f07001b;
        public static final int app_ver_beat=0x7f07001a;
        public static final int summ_shake=0x7f070012;
        public static final int tips_phone_empty=0x7f07001e;
        public static final int tips_name_empty=0x7f07001d;
        public static final int tips_code_empty=0x7f07001f;
        public static final int tips_carnum_empty=0x7f070020;
        public static final int lock_code=0x7f070021;
        public static final int unlock_code=0x7f070022;
        public static final int mute_code=0x7f070023;
        public static final int find_car_code=0x7f070025;
        public static final int click_set_code_=0x7f070026;
        public static final int down_code=0x7f070027;
        public static final int freq_code=0x7f070028;
        public static final int freq_code_desc=0x7f070029;
        public static final int study_code=0x7f07002a;
        public static final int study_code_desc=0x7f07002b;
        public static final int mute_code_desc=0x7f070024;
        public static final int phone_identity=0x7f07002c;
        public static final int phone_identity_desc=0x7f07002d;
        public static final int cur_phone_identity=0x7f07002f;
        public static final int hint_phone_identity=0x7f07002e;
        public static final int send_cmd_interval_err=0x7f070030;
        public static final int admin_dialog_title=0x7f070031;
        public static final int hint_pwd=0x7f070032;
        public static final int brand_logo=0x7f070033;
        public static final int summ_brand_logo=0x7f070034;
        public static final int hint_brand_logo=0x7f070035;
        public static final int brand_logo_err=0x7f070036;
        public static final int auto_code=0x7f070037;
        public static final int auto_code_desc=0x7f070038;
        public static final int shake_code=0x7f070039;
        public static final int shake_code_desc=0x7f07003a;
        public static final int send_code_duration=0x7f07003b;
        public static final int send_code_duration_desc=0x7f07003c;
        public static final int send_code_duration_err=0x7f07003d;
        public static final int hint_=0x7f07003e;
        public static final int all=0x7f07003f;
    }


    public static final class color {
        public static final int white=0x7f050000;
        public static final int black=0x7f050001;
        public static final int green=0x7f050002;
        public static final int red=0x7f050003;
        public static final int gray=0x7f050004;
        public static final int blue=0x7f050005;
        public static final int transparent=0x7f050006;
        public static final int white_10=0x7f050007;
        public static final int white_15=0x7f050008;
        public static final int white_20=0x7f050009;
        public static final int white_30=0x7f05000a;
        public static final int white_40=0x7f05000b;
        public static final int white_50=0x7f05000c;
        public static final int white_60=0x7f05000d;
        public static final int white_70=0x7f05000e;
        public static final int white_80=0x7f05000f;
    }


    public static final class raw {
        public static final int alarmhorn=0x7f040000;
        public static final int bi_lock=0x7f040001;
        public static final int bibi_unlock=0x7f040002;
        public static final int error=0x7f040003;
        public static final int iphone_click=0x7f040004;
        public static final int newgearcar=0x7f040005;
        public static final int panic=0x7f040006;
        public static final int start=0x7f040007;
        public static final int trunk=0x7f040008;
        public static final int yaoyiyao=0x7f040009;
    }


    public static final class dimen {
        public static final int main_menu_w=0x7f060000;
        public static final int main_menu_h=0x7f060001;
        public static final int divider_height=0x7f060002;
        public static final int dp10=0x7f060003;
        public static final int dp15=0x7f060004;
        public static final int dp20=0x7f060005;
        public static final int dp25=0x7f060006;
        public static final int dp30=0x7f060007;
        public static final int t1=0x7f060008;
        public static final int ts_summary=0x7f060009;
        public static final int btn_size=0x7f06000a;
    }


    public static final class style {
        public static final int ProtectActivityStyle=0x7f090000;
        public static final int searchDeviceDialog=0x7f090001;
    }


    public static final class menu {
        public static final int option_menu=0x7f0a0000;
    }

}
