package com.t.internet;

public final class R {
	public static final class anim {
		public static final int bk = 0x7f040000;
	}
	public static final class array {
		public static final int group_type = 0x7f060000;
		public static final int items0 = 0x7f060001;
		public static final int items0_url = 0x7f060002;
		public static final int items1 = 0x7f060003;
		public static final int items1_url = 0x7f060004;
		public static final int items2 = 0x7f060005;
		public static final int items2_url = 0x7f060006;
		public static final int items3 = 0x7f060007;
		public static final int items3_url = 0x7f060008;
		public static final int items4 = 0x7f060009;
		public static final int items4_url = 0x7f06000a;
		public static final int items5 = 0x7f06000b;
		public static final int items5_url = 0x7f06000c;
		public static final int items6 = 0x7f06000d;
		public static final int items6_url = 0x7f06000e;
		public static final int items7 = 0x7f06000f;
		public static final int items7_url = 0x7f060010;
		public static final int wap_url = 0x7f060011;
		public static final int web_url = 0x7f060012;
	}
	public static final class attr {
		public static final int adAnimationType = 0x7f010004;
		public static final int adInterval = 0x7f010002;
		public static final int appKey = 0x7f010003;
		public static final int showAdFrame = 0x7f010000;
		public static final int showCloseBtn = 0x7f010001;
	}
	public static final class drawable {
		public static final int address_bar_bg = 0x7f020000;
		public static final int address_bar_input = 0x7f020001;
		public static final int address_bar_input_selected = 0x7f020002;
		public static final int address_button = 0x7f020003;
		public static final int address_button_selected = 0x7f020004;
		public static final int bg = 0x7f020005;
		public static final int bg_t = 0x7f020006;
		public static final int big_off = 0x7f020007;
		public static final int bk = 0x7f020008;
		public static final int button_search_selector = 0x7f020009;
		public static final int clearcache = 0x7f02000a;
		public static final int download_icon = 0x7f02000b;
		public static final int download_layout = 0x7f02000c;
		public static final int edit_search_selector = 0x7f02000d;
		public static final int exit = 0x7f02000e;
		public static final int feedback = 0x7f02000f;
		public static final int grid_bg = 0x7f020010;
		public static final int gridview_bg = 0x7f020011;
		public static final int gridview_item_selector = 0x7f020012;
		public static final int havepic = 0x7f020013;
		public static final int home_mynavi_item_default = 0x7f020014;
		public static final int home_mynavi_item_selected = 0x7f020015;
		public static final int ic_menu_largetiles = 0x7f020016;
		public static final int ic_menu_sad = 0x7f020017;
		public static final int icon = 0x7f020018;
		public static final int item_selector = 0x7f020019;
		public static final int juad_close = 0x7f02001a;
		public static final int juad_frame = 0x7f02001b;
		public static final int old_umeng_analyse_write_feedback_normal = 0x7f02001c;
		public static final int old_umeng_analyse_write_feedback_pressed = 0x7f02001d;
		public static final int reader_animation = 0x7f02001e;
		public static final int refresh = 0x7f02001f;
		public static final int sharing = 0x7f020020;
		public static final int title_bg = 0x7f020021;
		public static final int title_bg_focus = 0x7f020022;
		public static final int title_selector = 0x7f020023;
		public static final int umeng_analyse_blank_selector = 0x7f020024;
		public static final int umeng_analyse_bottom_banner = 0x7f020025;
		public static final int umeng_analyse_dev_bubble = 0x7f020026;
		public static final int umeng_analyse_feedback_bar_bg = 0x7f020027;
		public static final int umeng_analyse_feedback_list_item = 0x7f020028;
		public static final int umeng_analyse_feedback_list_item_pressed = 0x7f020029;
		public static final int umeng_analyse_feedback_list_item_selector = 0x7f02002a;
		public static final int umeng_analyse_gradient_green = 0x7f02002b;
		public static final int umeng_analyse_gradient_orange = 0x7f02002c;
		public static final int umeng_analyse_gray_frame = 0x7f02002d;
		public static final int umeng_analyse_point_new = 0x7f02002e;
		public static final int umeng_analyse_point_normal = 0x7f02002f;
		public static final int umeng_analyse_see_list_normal = 0x7f020030;
		public static final int umeng_analyse_see_list_pressed = 0x7f020031;
		public static final int umeng_analyse_see_list_selector = 0x7f020032;
		public static final int umeng_analyse_submit_selector = 0x7f020033;
		public static final int umeng_analyse_top_banner = 0x7f020034;
		public static final int umeng_analyse_user_bubble = 0x7f020035;
		public static final int umeng_analyse_write_feedback_normal = 0x7f020036;
		public static final int umeng_analyse_write_feedback_pressed = 0x7f020037;
		public static final int umeng_analyse_write_feedback_selector = 0x7f020038;
	}
	public static final class id {
		public static final int ad_layout = 0x7f08003d;
		public static final int anwo_ad = 0x7f080040;
		public static final int bannerTop = 0x7f080006;
		public static final int downloadFileName = 0x7f080043;
		public static final int downloadProgressBar = 0x7f080044;
		public static final int downloadProgressText = 0x7f080045;
		public static final int downloadStop = 0x7f080046;
		public static final int expandableListView = 0x7f080003;
		public static final int feedback_activity_title = 0x7f080007;
		public static final int feedback_age_spinner = 0x7f08000a;
		public static final int feedback_content = 0x7f080009;
		public static final int feedback_gender_spinner = 0x7f08000b;
		public static final int feedback_submit = 0x7f08000c;
		public static final int feedback_title = 0x7f080008;
		public static final int last_gridview = 0x7f080002;
		public static final int relativeLayout1111 = 0x7f080047;
		public static final int rootId = 0x7f080005;
		public static final int scrollView = 0x7f080004;
		public static final int search_button = 0x7f080001;
		public static final int search_edit = 0x7f080000;
		public static final int store_detail = 0x7f08003f;
		public static final int store_progress = 0x7f080042;
		public static final int transition = 0x7f080041;
		public static final int umeng_analyse_app = 0x7f08000d;
		public static final int umeng_analyse_appIcon = 0x7f08000e;
		public static final int umeng_analyse_atomLinearLayout = 0x7f080014;
		public static final int umeng_analyse_atom_left_margin = 0x7f080015;
		public static final int umeng_analyse_atom_right_margin = 0x7f080019;
		public static final int umeng_analyse_atomtxt = 0x7f080017;
		public static final int umeng_analyse_bottom_sub = 0x7f08001b;
		public static final int umeng_analyse_btnSendFb = 0x7f08001d;
		public static final int umeng_analyse_bubble = 0x7f080016;
		public static final int umeng_analyse_description = 0x7f080012;
		public static final int umeng_analyse_dev_reply = 0x7f080022;
		public static final int umeng_analyse_editTxtFb = 0x7f08001c;
		public static final int umeng_analyse_exitBtn = 0x7f080026;
		public static final int umeng_analyse_feedback_age_spinner = 0x7f08002c;
		public static final int umeng_analyse_feedback_content = 0x7f08002b;
		public static final int umeng_analyse_feedback_conversation_title = 0x7f08001a;
		public static final int umeng_analyse_feedback_gender_spinner = 0x7f08002d;
		public static final int umeng_analyse_feedback_see_list_btn = 0x7f08002a;
		public static final int umeng_analyse_feedback_submit = 0x7f08002e;
		public static final int umeng_analyse_feedback_umeng_title = 0x7f080029;
		public static final int umeng_analyse_feedbackpreview = 0x7f080021;
		public static final int umeng_analyse_imgBtn_submitFb = 0x7f08001f;
		public static final int umeng_analyse_new_dev_reply_box = 0x7f080025;
		public static final int umeng_analyse_new_reply_alert_title = 0x7f080024;
		public static final int umeng_analyse_new_reply_notifier = 0x7f080020;
		public static final int umeng_analyse_notification = 0x7f080010;
		public static final int umeng_analyse_progress_bar = 0x7f080013;
		public static final int umeng_analyse_progress_text = 0x7f08000f;
		public static final int umeng_analyse_rootId = 0x7f080028;
		public static final int umeng_analyse_see_detail_btn = 0x7f080027;
		public static final int umeng_analyse_stateOrTime = 0x7f080018;
		public static final int umeng_analyse_state_or_date = 0x7f080023;
		public static final int umeng_analyse_title = 0x7f080011;
		public static final int umeng_analyse_um_feedbacklist_title = 0x7f08001e;
		public static final int umeng_analytics_app = 0x7f08002f;
		public static final int umeng_analytics_appIcon = 0x7f080030;
		public static final int umeng_analytics_description = 0x7f080034;
		public static final int umeng_analytics_notification = 0x7f080032;
		public static final int umeng_analytics_progress_bar = 0x7f080035;
		public static final int umeng_analytics_progress_text = 0x7f080031;
		public static final int umeng_analytics_title = 0x7f080033;
		public static final int umeng_common_app = 0x7f080036;
		public static final int umeng_common_appIcon = 0x7f080037;
		public static final int umeng_common_description = 0x7f08003b;
		public static final int umeng_common_notification = 0x7f080039;
		public static final int umeng_common_progress_bar = 0x7f08003c;
		public static final int umeng_common_progress_text = 0x7f080038;
		public static final int umeng_common_title = 0x7f08003a;
		public static final int web_layout = 0x7f08003e;
	}
	public static final class layout {
		public static final int main = 0x7f030000;
		public static final int mobile_agent_feedback = 0x7f030001;
		public static final int umeng_analyse_download_notification = 0x7f030002;
		public static final int umeng_analyse_feedback_atom = 0x7f030003;
		public static final int umeng_analyse_feedback_conversation = 0x7f030004;
		public static final int umeng_analyse_feedback_conversation_item = 0x7f030005;
		public static final int umeng_analyse_feedback_conversations = 0x7f030006;
		public static final int umeng_analyse_feedback_conversations_item = 0x7f030007;
		public static final int umeng_analyse_feedback_list_item = 0x7f030008;
		public static final int umeng_analyse_new_reply_alert_dialog = 0x7f030009;
		public static final int umeng_analyse_send_feedback = 0x7f03000a;
		public static final int umeng_analytics_download_notification = 0x7f03000b;
		public static final int umeng_common_download_notification = 0x7f03000c;
		public static final int webview_activity = 0x7f03000d;
	}
	public static final class string {
		public static final int UMAppUpdate = 0x7f070011;
		public static final int UMBreak_Network = 0x7f07000c;
		public static final int UMDialog_InstallAPK = 0x7f070014;
		public static final int UMGprsCondition = 0x7f07000f;
		public static final int UMNewVersion = 0x7f07000e;
		public static final int UMNotNow = 0x7f070012;
		public static final int UMToast_IsUpdating = 0x7f070013;
		public static final int UMUpdateNow = 0x7f070010;
		public static final int UMUpdateTitle = 0x7f07000d;
		public static final int alert_dialog_cancel = 0x7f070003;
		public static final int alert_dialog_ok = 0x7f070002;
		public static final int app_name = 0x7f070000;
		public static final int app_push = 0x7f07000b;
		public static final int clear_cache = 0x7f070009;
		public static final int create_shortcut = 0x7f070005;
		public static final int enter_key = 0x7f07000a;
		public static final int exit = 0x7f070004;
		public static final int nopic_tips = 0x7f070007;
		public static final int pic_tips = 0x7f070008;
		public static final int t_info = 0x7f070001;
		public static final int wifi_tips = 0x7f070006;
	}
	public static final class styleable {
		public static final int com_huawei_juad_android_JuAdView_adAnimationType = 4;
		public static final int com_huawei_juad_android_JuAdView_adInterval = 2;
		public static final int com_huawei_juad_android_JuAdView_appKey = 3;
		public static final int com_huawei_juad_android_JuAdView_showAdFrame = 0;
		public static final int com_huawei_juad_android_JuAdView_showCloseBtn = 1;
		public static final int[] com_huawei_juad_android_JuAdView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004
		};
	}
	public static final class xml {
		public static final int cordova = 0x7f050000;
		public static final int download_notification = 0x7f050001;
		public static final int plugins = 0x7f050002;
	}
}
