package com.evrelin.license.report;

public final class R {
    public static final class attr {
    }
    public static final class array {
        public static final int report_person=0x7f040000;
        public static final int report_scale=0x7f040001;
        public static final int report_scale_back=0x7f040002;
        public static final int report_time=0x7f040003;
    }
    public static final class color {
        public static final int alpha=0x7f050005;
        public static final int alpha_00=0x7f050000;
        public static final int backgroup=0x7f05000f;
        public static final int black=0x7f050008;
        public static final int blue=0x7f050007;
        public static final int dialog_edit_color=0x7f05000e;
        public static final int generic_blue=0x7f05000b;
        public static final int generic_transparent=0x7f05000a;
        public static final int greend=0x7f050002;
        public static final int lanse=0x7f050004;
        public static final int qhs=0x7f050009;
        public static final int red=0x7f050001;
        public static final int selector_txt_color=0x7f050010;
        public static final int text_gray=0x7f05000d;
        public static final int text_hint=0x7f05000c;
        public static final int white=0x7f050006;
        public static final int ye=0x7f050003;
    }
    public static final class drawable {
        public static final int app_bg=0x7f020000;
        public static final int camera=0x7f020001;
        public static final int carme_icon=0x7f020002;
        public static final int checkbox_check=0x7f020003;
        public static final int checkbox_uncheck=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int icon_insert_default=0x7f020006;
        public static final int icon_insert_select=0x7f020007;
        public static final int icon_pwd_update=0x7f020008;
        public static final int person_default=0x7f020009;
        public static final int person_select=0x7f02000a;
        public static final int portal=0x7f02000b;
        public static final int portal_=0x7f02000c;
        public static final int position_default=0x7f02000d;
        public static final int position_select=0x7f02000e;
        public static final int regulations_default=0x7f02000f;
        public static final int regulations_select=0x7f020010;
        public static final int report_default=0x7f020011;
        public static final int report_select=0x7f020012;
        public static final int selector_code=0x7f020013;
        public static final int selector_insert=0x7f020014;
        public static final int selector_person=0x7f020015;
        public static final int selector_position=0x7f020016;
        public static final int selector_regulations=0x7f020017;
        public static final int selector_report=0x7f020018;
        public static final int selector_square_bg=0x7f020019;
        public static final int selector_submit_btn=0x7f02001a;
        public static final int selector_view_bg=0x7f02001b;
        public static final int sepbar_icon_arrow=0x7f02001c;
        public static final int setting_icon_about=0x7f02001d;
        public static final int setting_icon_delete=0x7f02001e;
        public static final int setting_icon_opinion=0x7f02001f;
        public static final int setting_icon_push=0x7f020020;
        public static final int setting_icon_refresh=0x7f020021;
        public static final int shape_line_bg=0x7f020022;
        public static final int shape_line_select_bg=0x7f020023;
        public static final int shape_login_bg=0x7f020024;
        public static final int user_center_favorites_icon=0x7f020025;
        public static final int user_center_header_background=0x7f020026;
        public static final int user_center_msg_icon=0x7f020027;
        public static final int user_favorites_select=0x7f020028;
        public static final int user_head_icon=0x7f020029;
        public static final int user_head_login_icon=0x7f02002a;
    }
    public static final class id {
        public static final int address_photo=0x7f080021;
        public static final int explainTxtView=0x7f080000;
        public static final int home_bottom_person_rbtn=0x7f08000a;
        public static final int home_bottom_regulations_rbtn=0x7f080009;
        public static final int home_bottom_report_rbtn=0x7f080008;
        public static final int home_bottom_rg=0x7f080007;
        public static final int home_center_llt=0x7f080006;
        public static final int imeiTxtView=0x7f080003;
        public static final int listitem_status_tv=0x7f080036;
        public static final int login_name_edt=0x7f08000c;
        public static final int login_pass_edt=0x7f08000d;
        public static final int login_submit_txt=0x7f08000f;
        public static final int nameTxtView=0x7f080002;
        public static final int pass_update_name_txt=0x7f080010;
        public static final int pass_update_newpass_edt=0x7f080012;
        public static final int pass_update_oldpass_edt=0x7f080011;
        public static final int pass_update_submit_txt=0x7f080013;
        public static final int person_about_llt=0x7f08003d;
        public static final int person_delete_llt=0x7f080041;
        public static final int person_favorites_llt=0x7f08003b;
        public static final int person_login_name_txt=0x7f080038;
        public static final int person_message_llt=0x7f08003a;
        public static final int person_option_llt=0x7f08003c;
        public static final int person_password_llt=0x7f080039;
        public static final int person_push_llt=0x7f08003f;
        public static final int person_submit_llt=0x7f080037;
        public static final int person_submit_sbn=0x7f080040;
        public static final int person_vupdate_llt=0x7f08003e;
        public static final int photo_info=0x7f080025;
        public static final int portal_login_txt=0x7f080014;
        public static final int register_code=0x7f080019;
        public static final int register_confirmpass_edt=0x7f080017;
        public static final int register_get_code=0x7f08000e;
        public static final int register_name_edt=0x7f080015;
        public static final int register_pass_edt=0x7f080016;
        public static final int register_phone_edt=0x7f080018;
        public static final int register_submit_txt=0x7f08001a;
        public static final int regulation_center_wv=0x7f080042;
        public static final int report_addr_edt=0x7f080020;
        public static final int report_camera_txt=0x7f08001b;
        public static final int report_content_edt=0x7f08002e;
        public static final int report_delete_txt=0x7f080004;
        public static final int report_detail_edt=0x7f080026;
        public static final int report_favorites_img=0x7f08001d;
        public static final int report_feedback_edt=0x7f080024;
        public static final int report_insert_img=0x7f080043;
        public static final int report_licence_hf=0x7f08002a;
        public static final int report_licence_rg=0x7f080027;
        public static final int report_list_lv=0x7f080005;
        public static final int report_name_edt=0x7f08001e;
        public static final int report_phone_edt=0x7f08002d;
        public static final int report_photo_flt=0x7f080030;
        public static final int report_position_txt=0x7f080022;
        public static final int report_register_txt=0x7f08000b;
        public static final int report_save_txt=0x7f08001c;
        public static final int report_scale_sp=0x7f080023;
        public static final int report_time_sp=0x7f08002f;
        public static final int report_wz_hf=0x7f08002b;
        public static final int report_wz_rbtn=0x7f080028;
        public static final int report_yz_hf=0x7f08002c;
        public static final int report_yz_rbtn=0x7f080029;
        public static final int shop_photo=0x7f08001f;
        public static final int versionTxtView=0x7f080001;
        public static final int view_listitem_addr=0x7f080035;
        public static final int view_listitem_hm=0x7f080034;
        public static final int view_listitem_id=0x7f080033;
        public static final int view_listitem_id_tv=0x7f080032;
        public static final int view_listitem_xh=0x7f080031;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_favorites=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_login=0x7f030003;
        public static final int activity_pass_update=0x7f030004;
        public static final int activity_portal=0x7f030005;
        public static final int activity_register=0x7f030006;
        public static final int activity_report=0x7f030007;
        public static final int view_line=0x7f030008;
        public static final int view_list_item=0x7f030009;
        public static final int view_person=0x7f03000a;
        public static final int view_regulations=0x7f03000b;
        public static final int view_reportlist=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int max_photo=0x7f060002;
        public static final int regulations=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070004;
        public static final int report_llt=0x7f070000;
        public static final int report_llt_area=0x7f070003;
        public static final int report_llt_edt=0x7f070002;
        public static final int report_llt_txt=0x7f070001;
    }
}
