package com.zenvevex.android.commons;

/**
 * This class will not be the same across different project.
 */
public final class R {
	
	public static final class layout {
		public static final int go_dialog_error=2130903108;
		public static final int go_basic_tab_content=2130903106;
		public static final int go_basic_tab_item=2130903107;
		public static final int go_dummy_page_title=2130903109;
		public static final int go_floating_tab_content=2130903110;
		public static final int go_floating_tab_item=2130903111;
		public static final int go_movie_view = 2130903112;
		public static final int go_scrollable_tab_content = 2130903113;
		public static final int go_scrollable_tab_item = 2130903114;
		public static final int progress_dummy = 2130903165;
	}

	public static final class string {
		public static final int go_dialog_close=2131296353;
		public static final int go_tv_lib_name=2131296355;
		public static final int go_dialog_retry=2131296350;
		public static final int go_dialog_exit=2131296352;
		public static final int go_dialog_error=2131296354;
		public static final int movieviewlabel = 2131296356;
		public static final int loading_video = 2131296298;
		public static final int details_hms = 2131296297;
		public static final int details_ms = 2131296296;
		
        public static final int resume_playing_message = 2131296300;
        public static final int resume_playing_resume = 2131296301;
        public static final int resume_playing_restart = 2131296302;
        public static final int resume_playing_title = 2131296299;
        
        public static final int go_dialog_cancel=2131296351;
	}

	public static final class style {
		public static final int CustomWindowTitleBackground=2131165329;
		public static final int TextApperance_Huge_Black_Bold=2131165348;
		public static final int TextApperance_Huge_White_Bold=2131165347;
		public static final int TextApperance_Large_Black_Bold=2131165342;
		public static final int TextApperance_Large_White=2131165340;
		public static final int TextApperance_Large_White_Bold=2131165341;
		public static final int TextApperance_MainMenu_White_Bold=2131165346;
		public static final int TextApperance_Medium_Black=2131165337;
		public static final int TextApperance_Medium_Black_Bold=2131165338;
		public static final int TextApperance_Medium_White=2131165335;
		public static final int TextApperance_Medium_White_Bold=2131165336;
		public static final int TextApperance_Small_Black=2131165333;
		public static final int TextApperance_Small_Black_Bold=2131165339;
		public static final int TextApperance_Small_Grey=2131165330;
		public static final int TextApperance_Small_Grey_Bold=2131165331;
		public static final int TextApperance_Small_White=2131165332;
		public static final int TextApperance_Small_White_Bold=2131165334;
		public static final int TextApperance_Tiny=2131165343;
		public static final int TextApperance_Tiny_White=2131165344;
		public static final int TextApperance_Tiny_White_Bold=2131165345;
	}

	public static final class id {
		public static final int GoTabHost=2131361947;
	    public static final int GoTabs                = 2131361948;
	    public static final int GoTabContent          = 2131361949;
	    public static final int GoTabTitle            = 2131362029;
		public static final int surface_view = 2131362026;
		public static final int progress_indicator = 2131362027;
		public static final int root = 2131362024;
		
		/** DIALOG IDs */
		public static final int DIALOG_ERROR          = 2131361839;
		public static final int show_loading = 2131361838;
		
		/** Main and/or  Page Layout IDs*/
		public static final int PageTitle = 2131362031;
		public static final int ProgressBar = 2131362049;
		public static final int ErrorMessage = 2131362030;
	}
	
	public static final class drawable {
		public static final int go_float_tab_first_indicator = 2130837794;
		public static final int go_float_tab_first_press = 2130837795;
		public static final int go_float_tab_first_select = 2130837796;
		public static final int go_float_tab_first_unselect = 2130837797;
		public static final int go_float_tab_last_focus = 2130837799;
		public static final int go_float_tab_last_indicator = 2130837800;
		public static final int go_float_tab_last_press = 2130837801;
		public static final int go_float_tab_last_select = 2130837802;
		public static final int go_float_tab_last_unselect = 2130837803;
		public static final int go_float_tab_middle_focus = 2130837804;
		public static final int go_float_tab_middle_indicator = 2130837805;
		public static final int go_float_tab_middle_press = 2130837806;
		public static final int go_float_tab_middle_select = 2130837807;
		public static final int go_float_tab_middle_unselect = 2130837808;
		public static final int go_float_tab_first_focus = 2130837793;

		public static final int go_basic_tab_focus = 2130837786;
		public static final int go_basic_tab_font_colors = 2130837787;
		public static final int go_basic_tab_indicator = 2130837788;
		public static final int go_basic_tab_press = 2130837789;
		public static final int go_basic_tab_selected = 2130837790;
		public static final int go_basic_tab_unselected = 2130837791;
		public static final int go_dialog_icon = 2130837792;

		public static final int go_float_tab_font_colors = 2130837798;
		public static final int go_page_indicator_sel = 2130837809;
		public static final int go_page_indicator_unsel = 2130837810;
		public static final int go_scrollable_tab_bg = 2130837812;
		public static final int go_scrollable_tab_focus = 2130837813;
		public static final int go_scrollable_tab_font_colors = 2130837814;
		public static final int go_scrollable_tab_indicator = 2130837815;
		public static final int go_scrollable_tab_press = 2130837816;
		public static final int go_scrollable_tab_selected = 2130837817;
		public static final int go_scrollable_tab_unselected = 2130837818;
	}
}
