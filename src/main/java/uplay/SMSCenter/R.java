package uplay.SMSCenter;

/** Resource identifiers of the application. */

public final class R {
    public static final class anim {
        public static final int grow_from_bottom=0x7f040000;
        public static final int grow_from_bottomleft_to_topright=0x7f040001;
        public static final int grow_from_bottomright_to_topleft=0x7f040002;
        public static final int grow_from_top=0x7f040003;
        public static final int grow_from_topleft_to_bottomright=0x7f040004;
        public static final int grow_from_topright_to_bottomleft=0x7f040005;
        public static final int rail=0x7f040006;
        public static final int shrink_from_bottom=0x7f040007;
        public static final int shrink_from_bottomleft_to_topright=0x7f040008;
        public static final int shrink_from_bottomright_to_topleft=0x7f040009;
        public static final int shrink_from_top=0x7f04000a;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000b;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000c;
        public static final int slide_in_left=0x7f04000d;
        public static final int slide_in_right=0x7f04000e;
        public static final int slide_out_left=0x7f04000f;
        public static final int slide_out_right=0x7f040010;
    }
    public static final class array {
        public static final int default_smiley_names=0x7f060001;
        public static final int default_smiley_texts=0x7f060000;
        public static final int send_type=0x7f060002;
        public static final int sign_type=0x7f060003;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
    }
    public static final class color {
        public static final int Badtext=0x7f090002;
        public static final int ContactText=0x7f090006;
        public static final int Goodtext=0x7f090001;
        public static final int MessageText=0x7f090003;
        public static final int Neturaltext=0x7f090000;
        public static final int Panelbackground=0x7f090005;
        public static final int RowBackground=0x7f090004;
        public static final int SeparatorColor=0x7f090007;
        public static final int list_style=0x7f090009;
        public static final int textWhite=0x7f090008;
    }
    public static final class drawable {
        public static final int add_contact=0x7f020000;
        public static final int add_contact_button=0x7f020001;
        public static final int arrow_left_black_float=0x7f020002;
        public static final int arrow_left_white_float=0x7f020003;
        public static final int arrow_right_black_float=0x7f020004;
        public static final int arrow_right_white_float=0x7f020005;
        public static final int back_font=0x7f020006;
        public static final int background_bootom_black_r=0x7f020007;
        public static final int background_bottom=0x7f020008;
        public static final int background_bottom_black=0x7f020009;
        public static final int background_dark=0x7f02000a;
        public static final int background_grey=0x7f02000b;
        public static final int background_top=0x7f02000c;
        public static final int banner=0x7f02000d;
        public static final int black_background=0x7f020091;
        public static final int btn_close_normal=0x7f02000e;
        public static final int btn_contact=0x7f02000f;
        public static final int btn_default_small_normal=0x7f020010;
        public static final int btn_default_small_normal_disable=0x7f020011;
        public static final int btn_default_small_normal_disable_focused=0x7f020012;
        public static final int btn_default_small_pressed=0x7f020013;
        public static final int btn_default_small_selected=0x7f020014;
        public static final int button=0x7f020015;
        public static final int call_contact=0x7f020016;
        public static final int cancel=0x7f020017;
        public static final int cicle1=0x7f020018;
        public static final int contact_frame=0x7f020019;
        public static final int create=0x7f02001a;
        public static final int delete_threads=0x7f02001b;
        public static final int draft=0x7f02001c;
        public static final int draft_message=0x7f02001d;
        public static final int emo_im_angel=0x7f02001e;
        public static final int emo_im_cool=0x7f02001f;
        public static final int emo_im_crying=0x7f020020;
        public static final int emo_im_embarrassed=0x7f020021;
        public static final int emo_im_foot_in_mouth=0x7f020022;
        public static final int emo_im_happy=0x7f020023;
        public static final int emo_im_kissing=0x7f020024;
        public static final int emo_im_laughing=0x7f020025;
        public static final int emo_im_lips_are_sealed=0x7f020026;
        public static final int emo_im_money_mouth=0x7f020027;
        public static final int emo_im_sad=0x7f020028;
        public static final int emo_im_surprised=0x7f020029;
        public static final int emo_im_tongue_sticking_out=0x7f02002a;
        public static final int emo_im_undecided=0x7f02002b;
        public static final int emo_im_winking=0x7f02002c;
        public static final int emo_im_wtf=0x7f02002d;
        public static final int emo_im_yelling=0x7f02002e;
        public static final int failed=0x7f02002f;
        public static final int find=0x7f020030;
        public static final int gift=0x7f020031;
        public static final int ic_btn_search=0x7f020032;
        public static final int ic_lock_idle_low_battery=0x7f020033;
        public static final int ic_lock_lock=0x7f020034;
        public static final int ic_menu_emoticons=0x7f020035;
        public static final int ic_menu_gift=0x7f020036;
        public static final int ic_menu_refresh=0x7f020037;
        public static final int ic_menu_send=0x7f020038;
        public static final int ic_missing_thumbnail_picture=0x7f020039;
        public static final int ic_missing_thumbnail_video=0x7f02003a;
        public static final int ic_mms_drm_protected=0x7f02003b;
        public static final int icon=0x7f02003c;
        public static final int inputicon=0x7f02003d;
        public static final int light_blue_background=0x7f02008f;
        public static final int lightgrey_background=0x7f020093;
        public static final int lightgrey_background_black=0x7f020094;
        public static final int listitem_background_black=0x7f02003e;
        public static final int listitem_background_lightgrey=0x7f02003f;
        public static final int listitem_background_lightgrey_black=0x7f020040;
        public static final int listitem_background_white=0x7f020041;
        public static final int minus=0x7f020042;
        public static final int mms_play_btn=0x7f020043;
        public static final int new_message=0x7f020044;
        public static final int no_avatar=0x7f020045;
        public static final int notify_settings=0x7f020046;
        public static final int option_plus=0x7f020047;
        public static final int panel_background=0x7f020048;
        public static final int payment=0x7f020049;
        public static final int presence_online=0x7f02004a;
        public static final int progress=0x7f02004b;
        public static final int pushicon=0x7f02004c;
        public static final int quick_chanel_a=0x7f02004d;
        public static final int quick_chanel_i=0x7f02004e;
        public static final int quick_chanel_s=0x7f02004f;
        public static final int quick_flash=0x7f020050;
        public static final int quick_flash_checked=0x7f020051;
        public static final int quick_mms=0x7f020052;
        public static final int quick_mms_checked=0x7f020053;
        public static final int quick_smile=0x7f020054;
        public static final int quick_template=0x7f020055;
        public static final int quick_voice=0x7f020056;
        public static final int quickaction_arrow_down=0x7f020057;
        public static final int quickaction_arrow_up=0x7f020058;
        public static final int quickaction_bottom_frame=0x7f020059;
        public static final int quickaction_slider_background=0x7f02005a;
        public static final int quickaction_slider_btn=0x7f02005b;
        public static final int quickaction_slider_btn_normal=0x7f02005c;
        public static final int quickaction_slider_btn_on=0x7f02005d;
        public static final int quickaction_slider_btn_pressed=0x7f02005e;
        public static final int quickaction_slider_btn_selected=0x7f02005f;
        public static final int quickaction_slider_grip_left=0x7f020060;
        public static final int quickaction_slider_grip_right=0x7f020061;
        public static final int quickaction_top_frame=0x7f020062;
        public static final int send_auto=0x7f020063;
        public static final int send_color=0x7f020064;
        public static final int send_color_flash=0x7f020065;
        public static final int send_gsm=0x7f020066;
        public static final int send_inet=0x7f020067;
        public static final int settings=0x7f020068;
        public static final int smile=0x7f020069;
        public static final int softgrey_background=0x7f020092;
        public static final int stat_notify_mms=0x7f02006a;
        public static final int stat_notify_sms=0x7f02006b;
        public static final int status_succsess=0x7f02006c;
        public static final int template=0x7f02006d;
        public static final int textfield_default=0x7f02006e;
        public static final int tool_chanel_a=0x7f02006f;
        public static final int tool_chanel_a_down=0x7f020070;
        public static final int tool_chanel_a_up=0x7f020071;
        public static final int tool_chanel_i=0x7f020072;
        public static final int tool_chanel_i_down=0x7f020073;
        public static final int tool_chanel_i_up=0x7f020074;
        public static final int tool_chanel_s=0x7f020075;
        public static final int tool_chanel_s_down=0x7f020076;
        public static final int tool_chanel_s_up=0x7f020077;
        public static final int tool_flash=0x7f020078;
        public static final int tool_flash_checked=0x7f020079;
        public static final int tool_flash_checked_down=0x7f02007a;
        public static final int tool_flash_checked_up=0x7f02007b;
        public static final int tool_flash_down=0x7f02007c;
        public static final int tool_flash_up=0x7f02007d;
        public static final int tool_mms_checked_down=0x7f02007e;
        public static final int tool_mms_checked_up=0x7f02007f;
        public static final int tool_mms_down=0x7f020080;
        public static final int tool_mms_up=0x7f020081;
        public static final int tool_more_down=0x7f020082;
        public static final int tool_more_up=0x7f020083;
        public static final int tool_smile=0x7f020084;
        public static final int tool_smile_down=0x7f020085;
        public static final int tool_smile_up=0x7f020086;
        public static final int tool_template=0x7f020087;
        public static final int tool_template_down=0x7f020088;
        public static final int tool_template_up=0x7f020089;
        public static final int tool_voice=0x7f02008a;
        public static final int tool_voice_down=0x7f02008b;
        public static final int tool_voice_up=0x7f02008c;
        public static final int white_background=0x7f020090;
        public static final int widget_black=0x7f02008d;
        public static final int widget_white=0x7f02008e;
    }
    public static final class id {
        public static final int BANNER=0x7f070000;
        public static final int Counter=0x7f07001e;
        public static final int IAB_BANNER=0x7f070002;
        public static final int IAB_LEADERBOARD=0x7f070003;
        public static final int IAB_MRECT=0x7f070001;
        public static final int RelativeLayout01=0x7f070012;
        public static final int RelativeLayout02=0x7f070013;
        public static final int ScrollView1=0x7f070081;
        public static final int TextView01=0x7f070036;
        public static final int TextView02=0x7f070038;
        public static final int accInfo=0x7f070014;
        public static final int adLayout=0x7f070026;
        public static final int add_contact=0x7f070086;
        public static final int address=0x7f070048;
        public static final int arraw_right=0x7f07004c;
        public static final int arrow_down=0x7f070075;
        public static final int arrow_left=0x7f07004b;
        public static final int arrow_up=0x7f070072;
        public static final int avatar=0x7f07003d;
        public static final int badge=0x7f070077;
        public static final int btn_download_msg=0x7f07006c;
        public static final int button002=0x7f070028;
        public static final int button1=0x7f070009;
        public static final int button2=0x7f07001f;
        public static final int call_contact=0x7f07000f;
        public static final int cancel=0x7f070041;
        public static final int caption=0x7f07007a;
        public static final int checkBox1=0x7f07003e;
        public static final int closeBtn=0x7f070053;
        public static final int closeSearch=0x7f070044;
        public static final int color_picker_view=0x7f070055;
        public static final int contact=0x7f07005d;
        public static final int contactCounter=0x7f07000a;
        public static final int contactList=0x7f070043;
        public static final int contactName=0x7f07002f;
        public static final int contactSearch=0x7f070045;
        public static final int contact_cb=0x7f07003c;
        public static final int contacts=0x7f07000c;
        public static final int count=0x7f07005f;
        public static final int create=0x7f070087;
        public static final int date=0x7f07004d;
        public static final int date_view=0x7f070069;
        public static final int deleteBtn=0x7f070054;
        public static final int delete_threads=0x7f07008d;
        public static final int download_button=0x7f070033;
        public static final int draft=0x7f07008c;
        public static final int draft_message=0x7f070061;
        public static final int editText1=0x7f07001a;
        public static final int editText2=0x7f070008;
        public static final int error_message=0x7f070060;
        public static final int find=0x7f070088;
        public static final int findclose=0x7f07005b;
        public static final int findfind=0x7f07005c;
        public static final int findtext=0x7f07005a;
        public static final int firstNUM=0x7f07007b;
        public static final int footer=0x7f070040;
        public static final int header=0x7f070059;
        public static final int header2=0x7f070071;
        public static final int icon=0x7f070004;
        public static final int icon_smiley=0x7f07007e;
        public static final int imageButton1=0x7f070083;
        public static final int imageView1=0x7f07002c;
        public static final int imageView2=0x7f070015;
        public static final int imageView3=0x7f07001c;
        public static final int image_view=0x7f07006f;
        public static final int label=0x7f070079;
        public static final int label_downloading=0x7f07006d;
        public static final int linearLayout1=0x7f070034;
        public static final int linearLayout2=0x7f070058;
        public static final int lineralLayout=0x7f070046;
        public static final int listView1=0x7f070025;
        public static final int locked=0x7f07002b;
        public static final int mainLayout=0x7f070076;
        public static final int messageBody=0x7f07004f;
        public static final int message_counter=0x7f07004a;
        public static final int mms_download_controls=0x7f07006b;
        public static final int mms_downloading_view_stub=0x7f07006a;
        public static final int mms_layout_view_parent=0x7f070067;
        public static final int mms_layout_view_stub=0x7f070068;
        public static final int mms_view=0x7f07006e;
        public static final int msg_list_item=0x7f070063;
        public static final int msg_lock=0x7f070064;
        public static final int msg_pending=0x7f070066;
        public static final int new_color_panel=0x7f070057;
        public static final int new_message=0x7f070062;
        public static final int notify_title=0x7f070047;
        public static final int ok=0x7f070042;
        public static final int old_color_panel=0x7f070056;
        public static final int openBtn=0x7f070052;
        public static final int payment=0x7f07008a;
        public static final int phoneNo=0x7f07003f;
        public static final int play_slideshow_button=0x7f070070;
        public static final int quickContactBadge1=0x7f070010;
        public static final int radioButton1=0x7f070035;
        public static final int radioButton2=0x7f070037;
        public static final int radioButton3=0x7f070039;
        public static final int refresh=0x7f07008e;
        public static final int relativeLayout006=0x7f070027;
        public static final int relativeLayout007=0x7f07002a;
        public static final int relativeLayout1=0x7f070017;
        public static final int relativeLayout13=0x7f070019;
        public static final int relativeLayout2=0x7f070018;
        public static final int relativeLayout3=0x7f070016;
        public static final int relativeLayout4=0x7f070007;
        public static final int relativeLayout5=0x7f07004e;
        public static final int relativeLayout6=0x7f07000d;
        public static final int relativeLayout7=0x7f070006;
        public static final int relativeLayout8=0x7f070051;
        public static final int relativeLayout9=0x7f07001d;
        public static final int right_status_indicator=0x7f070065;
        public static final int scroll=0x7f070073;
        public static final int scrollView1=0x7f07000b;
        public static final int secondNUM=0x7f07007c;
        public static final int seekBar1=0x7f070029;
        public static final int sendBtn=0x7f070050;
        public static final int send_log=0x7f07008f;
        public static final int send_type=0x7f07001b;
        public static final int settings=0x7f070089;
        public static final int smile=0x7f070085;
        public static final int snippet=0x7f07005e;
        public static final int status_succsess=0x7f07002d;
        public static final int tapjoy=0x7f07008b;
        public static final int template=0x7f070082;
        public static final int template_add=0x7f070084;
        public static final int textSwitcher1=0x7f070049;
        public static final int textView1=0x7f07002e;
        public static final int textView2=0x7f070030;
        public static final int textView3=0x7f07000e;
        public static final int textView4=0x7f070011;
        public static final int text_contact_data=0x7f07003b;
        public static final int text_contact_label=0x7f07003a;
        public static final int text_smiley_label=0x7f07007f;
        public static final int text_smiley_shortcut=0x7f070080;
        public static final int text_view=0x7f070031;
        public static final int thirdNUM=0x7f07007d;
        public static final int title=0x7f070005;
        public static final int toolChanel=0x7f070021;
        public static final int toolFlash=0x7f070024;
        public static final int toolSmile=0x7f070020;
        public static final int toolTemplate=0x7f070023;
        public static final int toolVoice=0x7f070022;
        public static final int tracks=0x7f070074;
        public static final int video_thumbnail=0x7f070032;
        public static final int widget_icon=0x7f070078;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int action_item=0x7f030001;
        public static final int chat=0x7f030002;
        public static final int chatrow=0x7f030003;
        public static final int chatrow_new=0x7f030004;
        public static final int connection_type=0x7f030005;
        public static final int contact_data=0x7f030006;
        public static final int contact_row=0x7f030007;
        public static final int contects=0x7f030008;
        public static final int deskto_notify=0x7f030009;
        public static final int deskto_notify_row=0x7f03000a;
        public static final int deskto_notify_top=0x7f03000b;
        public static final int dialog_color_picker=0x7f03000c;
        public static final int draft=0x7f03000d;
        public static final int draft_row=0x7f03000e;
        public static final int main=0x7f03000f;
        public static final int main_row=0x7f030010;
        public static final int message_list_item=0x7f030011;
        public static final int mms_downloading_view=0x7f030012;
        public static final int mms_layout_view=0x7f030013;
        public static final int payment=0x7f030014;
        public static final int payment_row=0x7f030015;
        public static final int quickaction=0x7f030016;
        public static final int register1=0x7f030017;
        public static final int register2=0x7f030018;
        public static final int settings_row=0x7f030019;
        public static final int settings_selector=0x7f03001a;
        public static final int shortcut_widget=0x7f03001b;
        public static final int smile=0x7f03001c;
        public static final int tapjoy=0x7f03001d;
        public static final int template_row=0x7f03001e;
        public static final int templateactivity=0x7f03001f;
        public static final int test=0x7f030020;
        public static final int welcome1=0x7f030021;
    }
    public static final class menu {
        public static final int chat_mmenu=0x7f0b0000;
        public static final int cons_mmenu=0x7f0b0001;
        public static final int pay_menu=0x7f0b0002;
    }
    public static final class string {
        public static final int EditTemplateText=0x7f080037;
        public static final int OperatorCheck=0x7f080042;
        public static final int ServerCheck=0x7f080039;
        public static final int Statusbar_sound=0x7f080043;
        public static final int Statusbar_vibrate=0x7f080044;
        public static final int acra_string=0x7f080052;
        public static final int add_contact=0x7f080033;
        public static final int app_name=0x7f080026;
        public static final int cancel=0x7f080034;
        public static final int cannot_forward_drm_obj=0x7f080024;
        public static final int close=0x7f08004a;
        public static final int connection_auto=0x7f08003e;
        public static final int connection_gsm=0x7f08003d;
        public static final int connection_inet=0x7f08003c;
        public static final int contact_search_panel_padding_up=0x7f080000;
        public static final int create=0x7f08002a;
        public static final int delete=0x7f08004b;
        public static final int delete_message_a=0x7f08004c;
        public static final int delete_threads=0x7f08002b;
        public static final int desktop_show=0x7f08003a;
        public static final int dl_failure_notification=0x7f08001f;
        public static final int download=0x7f08000f;
        public static final int download_later=0x7f08001b;
        public static final int downloading=0x7f080010;
        public static final int draft=0x7f08002d;
        public static final int drm_protected_text=0x7f080012;
        public static final int empty_string=0x7f080022;
        public static final int expire_on=0x7f080013;
        public static final int find=0x7f08002e;
        public static final int free_sms=0x7f080053;
        public static final int getSMSText=0x7f080050;
        public static final int getSMS_caption=0x7f08004f;
        public static final int hidden_sender_address=0x7f080023;
        public static final int inline_subject=0x7f08000e;
        public static final int insufficient_drm_rights=0x7f080025;
        public static final int kilobyte=0x7f080016;
        public static final int left_sms=0x7f08000b;
        public static final int left_sms_sng=0x7f080006;
        public static final int low_memory=0x7f080028;
        public static final int menu_about=0x7f08002c;
        public static final int message_queued=0x7f08001a;
        public static final int message_size_label=0x7f080017;
        public static final int messagelist_sender_self=0x7f08001e;
        public static final int more=0x7f080051;
        public static final int no_connection=0x7f080008;
        public static final int no_sms=0x7f08000c;
        public static final int no_sms_sng=0x7f080007;
        public static final int no_subject=0x7f080021;
        public static final int notification_multiple=0x7f08001c;
        public static final int notification_multiple_title=0x7f08001d;
        public static final int notyfies=0x7f080041;
        public static final int number_activ=0x7f080002;
        public static final int number_cancel=0x7f080004;
        public static final int number_verify=0x7f080001;
        public static final int oK=0x7f08004e;
        public static final int pay_refresh=0x7f080054;
        public static final int pay_send_log=0x7f080055;
        public static final int payment=0x7f08002f;
        public static final int pref_delivery_hide=0x7f080047;
        public static final int pref_delivery_sound=0x7f080048;
        public static final int pref_delivery_vibra=0x7f080049;
        public static final int pref_message_size=0x7f080019;
        public static final int pref_message_size_chat=0x7f080014;
        public static final int pref_name_size=0x7f080018;
        public static final int pref_notify_hide=0x7f080046;
        public static final int pref_show_statusbar=0x7f080015;
        public static final int pref_toolbar_show=0x7f08004d;
        public static final int program_settings=0x7f08003f;
        public static final int quick_template=0x7f080036;
        public static final int quit=0x7f080027;
        public static final int rotate=0x7f080035;
        public static final int select_link_title=0x7f08000d;
        public static final int send_message=0x7f080040;
        public static final int send_type=0x7f080030;
        public static final int sent_on=0x7f080011;
        public static final int settings=0x7f080029;
        public static final int smile=0x7f080032;
        public static final int statusbar_show=0x7f08003b;
        public static final int support=0x7f080045;
        public static final int template=0x7f080031;
        public static final int template_add=0x7f080038;
        public static final int thru_sim=0x7f080009;
        public static final int unknown_sender=0x7f080020;
        public static final int unlim_adfree=0x7f080005;
        public static final int unlim_sms=0x7f08000a;
        public static final int user_id=0x7f080003;
    }
    public static final class style {
        public static final int Animations=0x7f0a0001;
        public static final int Animations_PopDownMenu=0x7f0a0002;
        public static final int Animations_PopDownMenu_Center=0x7f0a0005;
        public static final int Animations_PopDownMenu_Left=0x7f0a0003;
        public static final int Animations_PopDownMenu_Right=0x7f0a0004;
        public static final int Animations_PopUpMenu=0x7f0a0006;
        public static final int Animations_PopUpMenu_Center=0x7f0a0009;
        public static final int Animations_PopUpMenu_Left=0x7f0a0007;
        public static final int Animations_PopUpMenu_Right=0x7f0a0008;
        public static final int BasicStyle=0x7f0a0000;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_google_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_google_ads_AdView_adSize uplay.SMSCenter:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #com_google_ads_AdView_adUnitId uplay.SMSCenter:adUnitId}</code></td><td></td></tr>
           </table>
           @see #com_google_ads_AdView_adSize
           @see #com_google_ads_AdView_adUnitId
         */
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link uplay.SMSCenter.R.attr#adSize}
          attribute's value can be found in the {@link #com_google_ads_AdView} array.

          @attr name uplay.SMSCenter:adSize
        */
        public static final int com_google_ads_AdView_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link uplay.SMSCenter.R.attr#adUnitId}
          attribute's value can be found in the {@link #com_google_ads_AdView} array.

          @attr name uplay.SMSCenter:adUnitId
        */
        public static final int com_google_ads_AdView_adUnitId = 1;
    };
    public static final class xml {
        public static final int application=0x7f050000;
        public static final int main_preferences=0x7f050001;
        public static final int notify=0x7f050002;
        public static final int send_preference=0x7f050003;
        public static final int shortcut=0x7f050004;
    }
}
