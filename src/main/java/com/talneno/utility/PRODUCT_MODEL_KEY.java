/*
 * Holds the product model keys as public static strings, grouped by the section comments below.
 * Every value equals its field name, except the canvas keys, whose fields carry a "key_" prefix
 * that their values lack. The fields are not final, so any code can reassign them at run time.
 * Code that compares keys should use equals, since String comparison with == checks identity and
 * not content. Keys are case-sensitive, so the USB keys only match with the uppercase "G" as
 * written.
 */
package com.talneno.utility;

/**
 * There is no constructor or method, so the class is only read through its static fields.
 */
public class PRODUCT_MODEL_KEY {
    /**
     * Each value matches its field name exactly, so a field can be found from a key by name.
     */
    public static String iphone_6_cases = "iphone_6_cases";
    /**
     * Several models come as a pair of keys that differ only by the "_cn" suffix, and each of the
     * pair is a separate key that equality checks treat as distinct.
     */
    public static String iphone_6_cases_cn = "iphone_6_cases_cn";
    public static String iphone_6plus_cases = "iphone_6plus_cases";
    public static String iphone_6plus_cases_cn = "iphone_6plus_cases_cn";
    /**
     * This key exists only with the "_cn" suffix; there is no plain variant.
     */
    public static String samsung_s6_cases_cn = "samsung_s6_cases_cn";
    public static String iphone_5_cases = "iphone_5_cases";
    public static String iphone_5_cases_cn = "iphone_5_cases_cn";
    public static String iphone_4_cases = "iphone_4_cases";
    public static String samsung_s5_cases = "samsung_s5_cases";
    public static String samsung_note3_cases = "samsung_note3_cases";
    public static String samsung_s4_cases = "samsung_s4_cases";
    public static String ipad_mini_cases = "ipad_mini_cases";
    public static String ipad_air_cases = "ipad_air_cases";
    public static String easycard_smartcards = "easycard_smartcards";
    public static String hongmi_2a_cases_cn = "hongmi_2a_cases_cn";
    public static String hongmi_2a_cases = "hongmi_2a_cases";
    public static String hongmi_note_cases_cn = "hongmi_note_cases_cn";
    public static String hongmi_note_cases = "hongmi_note_cases";
    public static String mi_note_cases_cn = "mi_note_cases_cn";
    public static String mi_note_cases = "mi_note_cases";
    public static String huawei_mate7_cases = "huawei_mate7_cases";
    public static String huawei_mate7_cases_cn = "huawei_mate7_cases_cn";
    public static String huawei_p7_cases_cn = "huawei_p7_cases_cn";
    public static String huawei_r6_cases_cn = "huawei_r6_cases_cn";
    public static String huawei_r6_cases = "huawei_r6_cases";
    /*cover*/
    public static String iphone_6_covers = "iphone_6_covers";
    public static String iphone_6plus_covers = "iphone_6plus_covers";
    public static String ipad_air2_covers = "ipad_air2_covers";
    public static String ipad_air_covers = "ipad_air_covers";
    public static String ipad_mini_covers = "ipad_mini_covers";
    /*clock*/
    public static String black_clocks = "black_clocks";
    public static String white_clocks = "white_clocks";
    public static String wood_clocks = "wood_clocks";
    /**
     * The mug keys and the canvas and sticker keys that follow sit under the clock section comment
     * but are separate products.
     */
    public static String mug_cn = "mug_cn";
    public static String mugs = "mugs";
    /**
     * A Java identifier cannot begin with a digit, so the canvas fields add "key_" while their
     * values keep the digit at the start.
     */
    public static String key_30x30cm_canvas = "30x30cm_canvas";
    public static String key_30x30cm_canvas_cn = "30x30cm_canvas_cn";
    public static String key_45x30cm_canvas = "45x30cm_canvas";
    public static String key_45x30cm_canvas_cn = "45x30cm_canvas_cn";
    /**
     * This canvas size exists only with the "_cn" suffix.
     */
    public static String key_15x15cm_canvas_cn = "15x15cm_canvas_cn";
    public static String sticker_circle_9cm = "sticker_circle_9cm";
    public static String sticker_rectangle_18cm = "sticker_rectangle_18cm";
    public static String sticker_triangle_9cm = "sticker_triangle_9cm";
    public static String sticker_hexagon_9cm = "sticker_hexagon_9cm";
    public static String sticker_star_9cm = "sticker_star_9cm";
    public static String sticker_heart_9cm = "sticker_heart_9cm";
    public static String sticker_square_9cm = "sticker_square_9cm";
    //pc
    public static String iphone_6_glass_cases_pc = "iphone_6_glass_cases_pc";
    public static String iphone_6s_glass_cases_pc = "iphone_6s_glass_cases_pc";
    public static String iphone_6splus_glass_cases_pc = "iphone_6splus_glass_cases_pc";
    public static String samsung_note5_glass_cases_pc = "samsung_note5_glass_cases_pc";
    public static String samsung_s6_glass_cases_pc = "samsung_s6_glass_cases_pc";
    public static String huawei_mate7_glass_cases_pc = "huawei_mate7_glass_cases_pc";
    public static String xiaomi_4_glass_cases_pc = "xiaomi_4_glass_cases_pc";
    //tpu
    public static String huawei_mate7_glass_cases_tpu = "huawei_mate7_glass_cases_tpu";
    public static String iphone_6splus_glass_cases_tpu = "iphone_6splus_glass_cases_tpu";
    public static String iphone_6s_glass_cases_tpu = "iphone_6s_glass_cases_tpu";
    //usb
    public static String usb_white_2G = "usb_white_2G";
    public static String usb_black_2G = "usb_black_2G";
    public static String usb_white_16G = "usb_white_16G";
    public static String usb_black_16G = "usb_black_16G";
    //powerbank
    public static String powerbank_white_5000 = "powerbank_white_5000";
    public static String powerbank_black_5000 = "powerbank_black_5000";
    public static String powerbank_white_2500 = "powerbank_white_2500";
    public static String powerbank_black_2500 = "powerbank_black_2500";
    //pillow
    public static String wdpillow_45x45cm_psf = "wdpillow_45x45cm_psf";
    public static String wdpillow_45x45cm_pile = "wdpillow_45x45cm_pile";
    public static String wdpillow_35x35cm_psf = "wdpillow_35x35cm_psf";
    public static String wdpillow_35x35cm_pile = "wdpillow_35x35cm_pile";
    //matte cover
    public static String huawei_r6_matte_cases = "huawei_r6_matte_cases";
    public static String huawei_mate7_matte_cases = "huawei_mate7_matte_cases";
    public static String samsung_s6_matte_cases = "samsung_s6_matte_cases";
    //book jacket
    public static String wdbookjacket = "wdbookjacket";
    //tshirt short
    public static String shortsleeve_white_s = "shortsleeve_white_s";
    public static String shortsleeve_white_m = "shortsleeve_white_m";
    public static String shortsleeve_white_l = "shortsleeve_white_l";
    public static String shortsleeve_black_s = "shortsleeve_black_s";
    public static String shortsleeve_black_m = "shortsleeve_black_m";
    public static String shortsleeve_black_l = "shortsleeve_black_l";
    //bag
    public static String wdcanvasbag_single = "wdcanvasbag_single";
    public static String wdcoinpursebag = "wdcoinpursebag";
    public static String wddualpurposebag_white = "wddualpurposebag_white";
    //drink package
    public static String waterpackage_350ml = "waterpackage_350ml";
    public static String waterpackage_350ml_6pcs = "waterpackage_350ml_6pcs";
    //coaster
    public static String coaster_square = "coaster_square";
    public static String coaster_circle = "coaster_circle";
    //mouse pad
    public static String mousepad_15x18cm_white = "mousepad_15x18cm_white";
    public static String mousepad_15x18cm_black = "mousepad_15x18cm_black";
    //sport towel
    public static String sport_towel = "sport_towel";
    //ornament
    public static String ornament_wood = "ornament_wood";
}
