package app.donate;

/**
 * View and menu item ids used in id comparisons and lookups. The fields are not final, so a write
 * here changes the id every caller sees. No two fields share a value, and that should stay so
 * where ids are compared to each other.
 */
public abstract class ViewIds 
{
	public static int bug = 2131296702;
	public static int file_attach = 2131296811;
	public static int intent_cancel = 2131296840;
	public static int intent_delete = 2131296842;
	public static int intent_get_option = 2131296843;
	public static int intent_options = 2131296844;
	public static int intent_pick_option = 2131296846;
	public static int intent_remove_last_session = 2131296329;
	public static int intent_remove_notification = 2131296332;
	public static int intent_reopen = 2131296841;
	public static int intent_view_parent = 2131296857;
	public static int nav_about = 2131296546;
	public static int nav_adg = 2131296547;
	public static int nav_adgs = 2131296548;
	public static int nav_agc = 2131296549;
	public static int nav_bug = 2131296550;
	public static int nav_calendar = 2131296551;
	public static int nav_contacts = 2131296552;
	public static int nav_controller = 2131296315;
	public static int nav_feedback = 2131296553;
	public static int nav_history = 2131296318;
	public static int nav_login_options = 2131296319;
	public static int nav_notas = 2131296554;
	public static int nav_settings = 2131296322;
	public static int nav_sync = 2131296555;
	public static int nav_sync_now = 2131296556;
	public static int nav_terminal = 2131296323;
	public static int nav_upgrade = 2131296557;
	public static int nav_vault = 2131296324;
	public static int nav_view = 2131296326;
	public static int nav_viewmenu = 2131296331;
	public static int nav_webpage = 2131296328;
	public static int nav_welcome = 2131296325;
	/**
	 * Each id_ name is the hexadecimal spelling of its value, e.g. 0x7f09003c = 2131296316. If a
	 * value changes, rename the field to match, or the name will mislead.
	 */
	public static int id_7f09003c = 2131296316;
	public static int id_7f09003d = 2131296317;
	public static int id_7f090054 = 2131296340;
	public static int id_7f090055 = 2131296341;
	public static int id_7f090068 = 2131296360;
	public static int id_7f090069 = 2131296361;
	public static int id_7f090099 = 2131296409;
	public static int id_7f0900a5 = 2131296421;
	public static int id_7f0900cc = 2131296460;
	public static int id_7f09012e = 2131296558;
	public static int id_7f09012f = 2131296559;
	public static int id_7f090130 = 2131296560;
	public static int id_7f090131 = 2131296561;
	public static int id_7f09016d = 2131296621;
	public static int id_7f09016e = 2131296622;
	public static int id_7f09016f = 2131296623;
	public static int id_7f090170 = 2131296624;
	public static int id_7f090171 = 2131296625;
	public static int id_7f0901b2 = 2131296690;
	public static int id_7f0901c0 = 2131296704;
	public static int id_7f0901c1 = 2131296705;
	public static int id_7f0901c2 = 2131296706;
	public static int id_7f0901db = 2131296731;
	public static int id_7f0901dc = 2131296732;
	public static int id_7f0901dd = 2131296733;
	public static int id_7f0901de = 2131296734;
	public static int id_7f090208 = 2131296776;
	public static int id_7f09022c = 2131296812;
	public static int id_7f09022d = 2131296813;
	public static int id_7f090233 = 2131296819;
	public static int id_7f090247 = 2131296839;
}
