package upper.duper.widget.general;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int check_off=0x7f050000;
        public static final int check_off_pressed=0x7f050001;
        public static final int check_on=0x7f050002;
        public static final int check_on_pressed=0x7f050003;
        public static final int coffee=0x7f05001a;
        public static final int custom_button=0x7f05001b;
        public static final int custom_checkbox=0x7f05001c;
        public static final int custom_radio=0x7f05001d;
        public static final int iv_selected=0x7f050020;
        public static final int medal_bronze=0x7f050021;
        public static final int medal_gold=0x7f050022;
        public static final int medal_silver=0x7f050023;
        public static final int nextarrow=0x7f050024;
        public static final int radio_off=0x7f050031;
        public static final int radio_off_pressed=0x7f050032;
        public static final int radio_on=0x7f050033;
        public static final int radio_on_pressed=0x7f050034;
        public static final int tabline1=0x7f050035;
        public static final int tabline1_white=0x7f050036;
    }
    
    public static final class color {
        private color() {}
        public static final int my_gray=0x7f030002;
        public static final int my_orange=0x7f030004;
        public static final int my_teal=0x7f030007;
        public static final int my_white=0x7f030008;
    }
    
    public static final class id {
        private id() {}
        public static final int ivSelected=0x7f060021;
        public static final int lvGeneral=0x7f060027;
        public static final int textGeneral=0x7f06003c;
    }
    
    public static final class layout {
        private layout() {}
        public static final int general_detail=0x7f080002;
        public static final int general_list=0x7f080003;
        public static final int tab_donation=0x7f080014;
        public static final int tab_welcome=0x7f080015;
        public static final int tab_welcome_full=0x7f080016;
    }
    
    public static final class string {
        private string() {}
        public static final int app_name=0x7f090000;
    }
    
    public static final class style {
        private style() {}
        public static final int AppTheme=0x7f0a0000;
    }
}
