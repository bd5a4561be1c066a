package selnoria.free;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int avatar_1024=0x7f020000;
        public static final int bg_fire_twin_01=0x7f020001;
        public static final int bg_water=0x7f020002;
        public static final int credit_screen=0x7f020003;
        public static final int defeat_img_hd=0x7f020004;
        public static final int health_icon=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int mm_bg=0x7f020007;
        public static final int mm_bg_real=0x7f020008;
        public static final int mm_difficulty_buttons_hd=0x7f020009;
        public static final int mm_level_icons=0x7f02000a;
        public static final int mm_main_buttons_hd=0x7f02000b;
        public static final int mm_options_buttons_hd=0x7f02000c;
        public static final int numbers=0x7f02000d;
        public static final int particle=0x7f02000e;
        public static final int paused=0x7f02000f;
        public static final int perfect=0x7f020010;
        public static final int screen_company=0x7f020011;
        public static final int screen_title=0x7f020012;
        public static final int tileset_cave_1024=0x7f020013;
        public static final int tileset_factory_1024=0x7f020014;
        public static final int tileset_grass_1024=0x7f020015;
        public static final int tut_01=0x7f020016;
        public static final int tut_02=0x7f020017;
        public static final int tut_03=0x7f020018;
        public static final int tut_04=0x7f020019;
        public static final int tut_05=0x7f02001a;
        public static final int tut_06=0x7f02001b;
        public static final int tut_07=0x7f02001c;
        public static final int victory_img_hd=0x7f02001d;
    }
    public static final class id {
        public static final int ad=0x7f060001;
        public static final int main=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bouncy=0x7f040000;
        public static final int bouncy2=0x7f040001;
        public static final int bouncy3=0x7f040002;
        public static final int easy_01=0x7f040003;
        public static final int easy_02=0x7f040004;
        public static final int easy_03=0x7f040005;
        public static final int easy_04=0x7f040006;
        public static final int easy_05=0x7f040007;
        public static final int easy_06=0x7f040008;
        public static final int easy_07=0x7f040009;
        public static final int easy_08=0x7f04000a;
        public static final int easy_09=0x7f04000b;
        public static final int easy_10=0x7f04000c;
        public static final int easy_11=0x7f04000d;
        public static final int easy_12=0x7f04000e;
        public static final int easy_13=0x7f04000f;
        public static final int easy_14=0x7f040010;
        public static final int easy_15=0x7f040011;
        public static final int easy_16=0x7f040012;
        public static final int hard_01=0x7f040013;
        public static final int hard_02=0x7f040014;
        public static final int hard_03=0x7f040015;
        public static final int hard_04=0x7f040016;
        public static final int hard_05=0x7f040017;
        public static final int hard_06=0x7f040018;
        public static final int hard_07=0x7f040019;
        public static final int hard_08=0x7f04001a;
        public static final int hard_09=0x7f04001b;
        public static final int hard_10=0x7f04001c;
        public static final int hard_11=0x7f04001d;
        public static final int hard_12=0x7f04001e;
        public static final int hard_13=0x7f04001f;
        public static final int hard_14=0x7f040020;
        public static final int hard_15=0x7f040021;
        public static final int hard_16=0x7f040022;
        public static final int heavy_crash=0x7f040023;
        public static final int level_loss=0x7f040024;
        public static final int medium_01=0x7f040025;
        public static final int medium_02=0x7f040026;
        public static final int medium_03=0x7f040027;
        public static final int medium_04=0x7f040028;
        public static final int medium_05=0x7f040029;
        public static final int medium_06=0x7f04002a;
        public static final int medium_07=0x7f04002b;
        public static final int medium_08=0x7f04002c;
        public static final int medium_09=0x7f04002d;
        public static final int medium_10=0x7f04002e;
        public static final int medium_11=0x7f04002f;
        public static final int medium_12=0x7f040030;
        public static final int medium_13=0x7f040031;
        public static final int medium_14=0x7f040032;
        public static final int medium_15=0x7f040033;
        public static final int medium_16=0x7f040034;
        public static final int music_level=0x7f040035;
        public static final int music_level2=0x7f040036;
        public static final int music_theme=0x7f040037;
        public static final int nonsense1=0x7f040038;
        public static final int nonsense2=0x7f040039;
        public static final int not_possible=0x7f04003a;
        public static final int use_rope=0x7f04003b;
        public static final int ya_teleport_activation=0x7f04003c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
