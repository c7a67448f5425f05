/*
 * Keeps five public static HashMaps that turn a product model key into preview data: drawable
 * resource ids for each view of a model, drawable ids for a category gallery, a six-slot string
 * array, and rows of float layout values. Four of the maps are filled by static blocks when the
 * class is initialized. The JVM does that once, on first access to any static field, and runs the
 * blocks in the order they appear. PRODUCT_CATEGORY_MAPPING is created empty and no block here
 * adds to it. Values are plain arrays that HashMap.get hands out by reference, so readers share
 * the stored instances, and a key absent from a map yields null.
 */
package com.talneno.utility;

import com.talneno.me.R;

import java.util.HashMap;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one;
 * an instance carries no state of its own and every table is reached through the class. HashMap
 * does no locking itself, so if entries are changed after initialization, the code making those
 * writes decides when other threads see them.
 */
public class ModelPreviewSettingsCache {

    /**
     * Maps a model key to a String array of length six. Only two keys are put, so most models get
     * null from get, and a reader must test for that before indexing. The field is public and not
     * final, so any code may reassign the whole map or change its entries after the static block
     * has run. This map's declaration must stay above its static block, because Java rejects a
     * forward reference to a field by simple name in an initializer.
     */
    public static HashMap<String, String[]> PRODUCT_MODEL_SPEC_MAPPING = new HashMap<>();
    static {
        // Index 2 carries the only non-empty literal of the six; indexes 0, 1 and 3 to 5 are empty
        // strings. A reader taking any other index therefore gets an empty string, not null, so it
        // needs an isEmpty or equals check rather than a null check.
        PRODUCT_MODEL_SPEC_MAPPING.put(PRODUCT_MODEL_KEY.samsung_s6_cases_cn, new String[]{"", "", "samsung_s6_cases_cn", "", "", ""});
        // Same six-slot shape as the entry above. This key, through the same PRODUCT_MODEL_KEY
        // constant, also has an entry in PRODUCT_IMAGES and a row in PRODUCT_XY_CONFIG, while
        // CATEGORY_IMAGES files its gallery under a string literal. The lookups line up only if
        // the constant's value equals that literal text.
        PRODUCT_MODEL_SPEC_MAPPING.put(PRODUCT_MODEL_KEY.samsung_s5_cases, new String[]{"", "", "samsung_s5_cases", "", "", ""});
    }

    /**
     * Created empty and never filled by this class, so get returns null for every key until other
     * code puts entries. No shape is fixed for its String array values here, so any writer and its
     * readers must agree on the layout themselves.
     */
    public static HashMap<String, String[]> PRODUCT_CATEGORY_MAPPING = new HashMap<>();

    /**
     * Each value lists drawable resource ids by position. Arrays have 11 slots, except the entries
     * whose keys end in glass_cases_pc or glass_cases_tpu and the wdbookjacket entry, which have
     * 13. Slots 0, 1 and 4 are nonzero in every entry. Slot 0 always names a drawable ending in
     * cover, and slot 1 a drawable ending in default or bg. A 0 marks a slot with no drawable,
     * since Android never assigns 0 as a resource id, so readers must test for 0 before resolving
     * a slot. What a middle slot shows differs between products, as the entries below trace.
     */
    public static HashMap<String, int[]> PRODUCT_IMAGES = new HashMap<>();
    static {
        // Case layout: slot 2 front backalpha, slot 3 front frontalpha, slot 4 front cover, slots
        // 5 and 6 the left-side alpha and cover, slots 7 and 8 the right-side pair, and slots 9
        // and 10 zero. Reading arr[6] here yields the left-side cover, and arr[9] yields 0. Every
        // 11-slot entry in this map has 0 at index 10.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_5_cases, new int[]{R.drawable.cases_sjiphone5s5_fullsize_cover, R.drawable.cases_sjiphone5s5_fullsize_default, R.drawable.cases_sjiphone5s5_frontview_backalpha,
                R.drawable.cases_sjiphone5s5_frontview_frontalpha, R.drawable.cases_sjiphone5s5_frontview_cover, R.drawable.cases_sjiphone5s5_leftsideview_alpha,
                R.drawable.cases_sjiphone5s5_leftsideview_cover, R.drawable.cases_sjiphone5s5_rightsideview_alpha, R.drawable.cases_sjiphone5s5_rightsideview_cover, 0, 0});
        // Same layout as iphone_5_cases except for slot 3, which is 0. Every key here ending in
        // _cases_cn has 0 in slot 3, so any reader of that slot must check for 0 rather than pass
        // it on as a resource id.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_5_cases_cn, new int[]{R.drawable.cases_ericiphone5_fullsize_cover, R.drawable.cases_ericiphone5_fullsize_default, R.drawable.cases_ericiphone5_frontview_backalpha,
                0, R.drawable.cases_ericiphone5_frontview_cover, R.drawable.cases_ericiphone5_leftsideview_alpha,
                R.drawable.cases_ericiphone5_leftsideview_cover, R.drawable.cases_ericiphone5_rightsideview_alpha, R.drawable.cases_ericiphone5_rightsideview_cover, 0, 0});
        // Follows the iphone_5_cases layout slot for slot: nine named drawables with one resource
        // prefix, and zeros in slots 9 and 10.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6_cases,
                new int[]{R.drawable.cases_sjiphone6_fullsize_cover, R.drawable.cases_sjiphone6_fullsize_default, R.drawable.cases_sjiphone6_frontview_backalpha,
                        R.drawable.cases_sjiphone6_frontview_frontalpha, R.drawable.cases_sjiphone6_frontview_cover, R.drawable.cases_sjiphone6_leftsideview_alpha,
                        R.drawable.cases_sjiphone6_leftsideview_cover, R.drawable.cases_sjiphone6_rightsideview_alpha, R.drawable.cases_sjiphone6_rightsideview_cover, 0, 0});
        // Like the other _cases_cn entries, slot 3 is 0, while slots 2 and 4 to 8 hold the front
        // and side drawables.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6_cases_cn,
                new int[]{R.drawable.cases_ericiphone6_fullsize_cover, R.drawable.cases_ericiphone6_fullsize_default, R.drawable.cases_ericiphone6_frontview_backalpha,
                        0, R.drawable.cases_ericiphone6_frontview_cover, R.drawable.cases_ericiphone6_leftsidetview_alpha, R.drawable.cases_ericiphone6_leftsideview_cover,
                        R.drawable.cases_ericiphone6_rightsideview_alpha, R.drawable.cases_ericiphone6_rightsideview_cover, 0, 0});
        // Slot 3 here names a frontview_alpha drawable rather than frontview_frontalpha, but it
        // sits at the same position, so a reader relies on position, not on resource name.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6plus_cases,
                new int[]{R.drawable.cases_sjiphone6plus_fullsize_cover, R.drawable.cases_sjiphone6plus_fullsize_default, R.drawable.cases_sjiphone6plus_frontview_backalpha,
                        R.drawable.cases_sjiphone6plus_frontview_alpha, R.drawable.cases_sjiphone6plus_frontview_cover, R.drawable.cases_sjiphone6plus_leftsideview_alpha, R.drawable.cases_sjiphone6plus_leftsideview_cover,
                        R.drawable.cases_sjiphone6plus_rightsideview_alpha, R.drawable.cases_sjiphone6plus_rightsideview_cover, 0, 0});
        // Same gaps as the other _cases_cn entries: slots 3, 9 and 10 are 0, and the other eight
        // slots are filled.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6plus_cases_cn,
                new int[]{R.drawable.cases_ericiphone6plus_fullsize_cover, R.drawable.cases_ericiphone6plus_fullsize_default, R.drawable.cases_ericiphone6plus_frontview_backalpha,
                        0, R.drawable.cases_ericiphone6plus_frontview_cover, R.drawable.cases_ericiphone6plus_leftsideview_alpha,
                        R.drawable.cases_ericiphone6plus_leftsideview_cover, R.drawable.cases_ericiphone6plus_rightsideview_alpha, R.drawable.cases_ericiphone6plus_rightsideview_cover, 0, 0});
        // The Samsung entries reuse the iphone_5_cases slot layout, so the same index reaches the
        // same kind of drawable as in the iPhone case entries.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.samsung_note3_cases,
                new int[]{R.drawable.cases_sjsamsungnote3_fullsize_cover, R.drawable.cases_sjsamsungnote3_fullsize_default, R.drawable.cases_sjsamsungnote3_frontview_backalpha,
                        R.drawable.cases_sjsamsungnote3_frontview_frontalpha, R.drawable.cases_sjsamsungnote3_frontview_cover, R.drawable.cases_sjsamsungnote3_leftsideview_alpha,
                        R.drawable.cases_sjsamsungnote3_leftsideview_cover, R.drawable.cases_sjsamsungnote3_rightsideview_alpha, R.drawable.cases_sjsamsungnote3_rightsideview_cover, 0, 0});
        // Uses the same layout with all of slots 0 to 8 nonzero. This key also has a
        // PRODUCT_MODEL_SPEC_MAPPING entry and a 37-value PRODUCT_XY_CONFIG row.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.samsung_s5_cases,
                new int[]{R.drawable.cases_sjsamsung5_fullsize_cover, R.drawable.cases_sjsamsung5_fullsize_default, R.drawable.cases_sjsamsung5_frontview_backalpha,
                    R.drawable.cases_sjsamsung5_frontview_frontalpha, R.drawable.cases_sjsamsung5_frontview_cover, R.drawable.cases_sjsamsung5_leftsideview_alpha,
                        R.drawable.cases_sjsamsung5_leftsideview_cover, R.drawable.cases_sjsamsung5_rightsideview_alpha, R.drawable.cases_sjsamsung5_rightsideview_cover, 0, 0});
        // The first of the non-Apple _cases_cn entries. It has the same gaps as the other _cn
        // cases: slot 3 and slots 9 and 10 are 0.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_mate7_cases_cn,
                new int[]{R.drawable.cases_erichuaweimate7_fullsize_cover, R.drawable.cases_erichuaweimate7_fullsize_default, R.drawable.cases_erichuaweimate7_frontview_backalpha,
                        0, R.drawable.cases_erichuaweimate7_frontview_cover, R.drawable.cases_erichuaweimate7_leftsideview_alpha, R.drawable.cases_erichuaweimate7_leftsideview_cover,
                        R.drawable.cases_erichuaweimate7_rightsideview_alpha, R.drawable.cases_erichuaweimate7_rightsideview_cover, 0, 0});
        // Slots 5 to 8 take side-view drawables from a second resource prefix with a glossy
        // suffix, while slots 0 to 4 use the prefix shared with the other _cn cases. Only their
        // position in the array ties them to this key.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_p7_cases_cn,
                new int[]{R.drawable.cases_erichuaweip7_fullsize_cover, R.drawable.cases_erichuaweip7_fullsize_default, R.drawable.cases_erichuaweip7_frontview_backalpha,
                        0, R.drawable.cases_erichuaweip7_frontview_cover, R.drawable.cases_yhlhuaweip7_glossy_leftsideview_alpha, R.drawable.cases_yhlhuaweip7_glossy_leftsideview_cover,
                        R.drawable.cases_yhlhuaweip7_glossy_rightsideview_alpha, R.drawable.cases_yhlhuaweip7_glossy_rightsideview_cover, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_r6_cases_cn,
                new int[]{R.drawable.cases_erichuaweiry6_fullsize_cover, R.drawable.cases_erichuaweiry6_fullsize_default, R.drawable.cases_erichuaweiry6_frontview_backalpha,
                        0, R.drawable.cases_erichuaweiry6_frontview_cover, R.drawable.cases_erichuaweiry6_leftsideview_alpha, R.drawable.cases_erichuarongry6_leftsideview_cover,
                        R.drawable.cases_erichuaweiry6_rightsideview_alpha, R.drawable.cases_erichuarongry6_rightsideview_cover, 0, 0});
        // The sparsest case entry: only slots 0, 1, 2 and 4 are nonzero, and slots 5 to 10 are all
        // 0. This model has no side views, so any loop over the side slots must skip on 0.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.hongmi_2a_cases_cn,
                new int[]{R.drawable.cases_erichongmi2a_fullsize_cover, R.drawable.cases_erichongmi2a_fullsize_default, R.drawable.cases_erichongmi2a_frontview_backalpha,
                        0, R.drawable.cases_erichongmi2a_frontview_cover, 0, 0, 0, 0, 0, 0});
        // Back to the full case layout: eight nonzero slots, with slot 3 and slots 9 and 10 being
        // 0.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.hongmi_note_cases_cn,
                new int[]{R.drawable.cases_erichongminote_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_erichongminote_frontview_backalpha,
                        0, R.drawable.cases_erichongminote_frontview_cover, R.drawable.cases_erichongminote_leftsideview_alpha,
                        R.drawable.cases_erichongminote_leftsideview_cover, R.drawable.cases_erichongminote_rightsideview_alpha, R.drawable.cases_erichongminote_rightsideview_cover, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.mi_note_cases_cn,
                new int[]{R.drawable.cases_ericminote_fullsize_cover, R.drawable.cases_ericminote_fullsize_default, R.drawable.cases_ericminote_frontview_backalpha,
                        0, R.drawable.cases_ericminote_frontview_cover, R.drawable.cases_ericminote_leftsideview_alpha,
                        R.drawable.cases_ericminote_leftsideview_cover, R.drawable.cases_ericminote_rightsideview_alpha, R.drawable.cases_ericminote_rightsideview_cover, 0, 0});
        // Like huawei_p7_cases_cn, side slots 5 to 8 come from a glossy-suffixed prefix. This key
        // is one of the two present in PRODUCT_MODEL_SPEC_MAPPING.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.samsung_s6_cases_cn,
                new int[]{R.drawable.cases_ericsamsungs6_fullsize_cover, R.drawable.cases_ericsamsungs6_fullsize_default, R.drawable.cases_ericsamsungs6_frontview_backalpha,
                        0, R.drawable.cases_ericsamsungs6_frontview_cover, R.drawable.cases_yhlsamsungs6_glossy_leftsideview_alpha, R.drawable.cases_yhlsamsungs6_glossy_leftsideview_cover,
                        R.drawable.cases_yhlsamsungs6_glossy_rightsideview_alpha, R.drawable.cases_yhlsamsungs6_glossy_rightsideview_cover, 0, 0});
        // Layout of the three iPad cover entries: slot 2 is 0, slots 3 and 4 a front alpha and
        // cover, 5 and 6 a back alpha and cover, slot 7 an otherview, slot 8 zero, slot 9 an
        // otherview2 and slot 10 zero. For example, arr[9] gives otherview2, while arr[8], between
        // the two other views, gives 0.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.ipad_mini_covers,
                new int[]{R.drawable.covers_pixoipadmini_fullsize_cover, R.drawable.covers_pixoipadmini_fullsize_default, 0, R.drawable.covers_pixoipadmini_frontview_alpha, R.drawable.covers_pixoipadmini_frontview_cover,
                        R.drawable.covers_pixoipadmini_backview_alpha, R.drawable.covers_pixoipadmini_backview_cover, R.drawable.covers_pixoipadmini_otherview, 0, R.drawable.covers_pixoipadmini_otherview2, 0});
        // Slots 7 and 9 point at the same otherview drawables as ipad_mini_covers. Only slots 0 to
        // 6 are specific to this key.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.ipad_air_covers,
                new int[]{R.drawable.covers_pixoipadair_fullsize_cover, R.drawable.covers_pixoipadair_fullsize_default, 0, R.drawable.covers_pixoipadair_frontview_alpha, R.drawable.covers_pixoipadair_frontview_cover,
                        R.drawable.covers_pixoipadair_backview_alpha, R.drawable.covers_pixoipadair_backview_cover, R.drawable.covers_pixoipadmini_otherview, 0, R.drawable.covers_pixoipadmini_otherview2, 0});
        // Same positions as ipad_air_covers, again borrowing the ipad_mini otherview drawables for
        // slots 7 and 9.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.ipad_air2_covers,
                new int[]{R.drawable.covers_pixoipadair2_fullsize_cover, R.drawable.covers_pixoipadair2_fullsize_default, 0, R.drawable.covers_pixoipadair2_frontview_alpha, R.drawable.covers_pixoipadair2_frontview_cover,
                        R.drawable.covers_pixoipadair2_backview_alpha, R.drawable.covers_pixoipadair2_backview_cover, R.drawable.covers_pixoipadmini_otherview, 0, R.drawable.covers_pixoipadmini_otherview2, 0});
        // Slots 3 to 6 reverse the iPad covers' order: the back-view alpha and cover sit in 3 and
        // 4, and the front-view pair in 5 and 6. So slot 3 is not one fixed view across products,
        // and a reader wanting a named view must know the key's layout.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6plus_covers,
                new int[]{R.drawable.covers_pixoiphone6plus_fullsize_cover, R.drawable.covers_pixoiphone6plus_fullsize_default, 0, R.drawable.covers_pixoiphone6plus_backview_alpha, R.drawable.covers_pixoiphone6plus_backview_cover,
                        R.drawable.covers_pixoiphone6plus_frontview_alpha, R.drawable.covers_pixoiphone6plus_frontview_cover, R.drawable.covers_pixoiphone6plus_otherview, 0, R.drawable.covers_pixoiphone6plus_otherview2, 0});
        // Same order as iphone_6plus_covers, back pair first, and slots 7 and 9 reuse that entry's
        // otherview drawables.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6_covers,
                new int[]{R.drawable.covers_pixoiphone6_fullsize_cover, R.drawable.covers_pixoiphone6_fullsize_default, 0, R.drawable.covers_pixoiphone6_backview_alpha, R.drawable.covers_pixoiphone6_backview_cover,
                        R.drawable.covers_pixoiphone6_frontview_alpha, R.drawable.covers_pixoiphone6_frontview_cover, R.drawable.covers_pixoiphone6plus_otherview, 0, R.drawable.covers_pixoiphone6plus_otherview2, 0});
        // Mug layout: slots 3 and 4 hold a right-side alpha and cover, slots 5 and 6 the left-side
        // pair, and slots 7 to 10 are all 0. mug_cn below has the same slot pattern with its own
        // resource prefix.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.mugs,
                new int[]{R.drawable.mugs_ttnormalwhite_fullsize_cover, R.drawable.mugs_ttnormalwhite_fullsize_default, 0, R.drawable.mugs_ttnormalwhite_rightsideview_alpha, R.drawable.mugs_ttnormalwhite_rightsideview_cover,
                        R.drawable.mugs_ttnormalwhite_leftsideview_alpha, R.drawable.mugs_ttnormalwhite_leftsideview_cover, 0, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.mug_cn,
                new int[]{R.drawable.mugs_ttnormalwhitecn_fullsize_cover, R.drawable.mugs_ttnormalwhitecn_fullsize_default, 0, R.drawable.mugs_ttnormalwhitecn_rightsideview_alpha, R.drawable.mugs_ttnormalwhitecn_rightsideview_cover,
                        R.drawable.mugs_ttnormalwhitecn_leftsideview_alpha, R.drawable.mugs_ttnormalwhitecn_leftsideview_cover, 0, 0, 0, 0});
        // Slot 5 holds a back-view cover with no alpha partner, and slots 6 to 10 are all 0. So
        // slots 5 and 6 do not always form an alpha-and-cover pair.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sport_towel,
                new int[]{R.drawable.towel_fullsize_cover, R.drawable.towel_fullsize_bg, 0, R.drawable.towel_frontview_alpha, R.drawable.towel_frontview_cover,
                        R.drawable.towel_backview_cover, 0, 0, 0, 0, 0});
        // Slots 5 and 6 repeat the drawables of slots 3 and 4, and slots 7 and 8 add a back-view
        // alpha and cover.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.waterpackage_350ml,
                new int[]{R.drawable.waterpackage_yhl350ml_fullsize_cover, R.drawable.waterpackage_yhl350ml_fullsize_bg, 0, R.drawable.waterpackage_yhl350ml_frontview_alpha, R.drawable.waterpackage_yhl350ml_frontview_cover,
                        R.drawable.waterpackage_yhl350ml_frontview_alpha, R.drawable.waterpackage_yhl350ml_frontview_cover, R.drawable.waterpackage_yhl350ml_backview_alpha, R.drawable.waterpackage_yhl350ml_backview_cover, 0, 0});
        // Lists the same ids as waterpackage_350ml but is built from a second array literal, so
        // writing into one key's array leaves the other key's array unchanged.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.waterpackage_350ml_6pcs,
                new int[]{R.drawable.waterpackage_yhl350ml_fullsize_cover, R.drawable.waterpackage_yhl350ml_fullsize_bg, 0, R.drawable.waterpackage_yhl350ml_frontview_alpha, R.drawable.waterpackage_yhl350ml_frontview_cover,
                        R.drawable.waterpackage_yhl350ml_frontview_alpha, R.drawable.waterpackage_yhl350ml_frontview_cover, R.drawable.waterpackage_yhl350ml_backview_alpha, R.drawable.waterpackage_yhl350ml_backview_cover, 0, 0});
        // The three clock entries share slots 0 to 3 and differ only in slot 4, the front-view
        // cover; slots 5 to 10 are all 0. Reading arr[4] is therefore the only way to tell white,
        // black and wood apart by image.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.white_clocks,
                new int[]{R.drawable.clocks_pixowoodsilver_fullsize_cover, R.drawable.clocks_pixowoodwhite_fullsize_default, 0, R.drawable.clocks_pixowoodwhite_frontview_alpha, R.drawable.clocks_pixowhitesilver_frontview_cover,
                        0, 0, 0, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.black_clocks,
                new int[]{R.drawable.clocks_pixowoodsilver_fullsize_cover, R.drawable.clocks_pixowoodwhite_fullsize_default, 0, R.drawable.clocks_pixowoodwhite_frontview_alpha, R.drawable.clocks_pixobksilver_frontview_cover,
                        0, 0, 0, 0, 0, 0});
        // Wood clock: slots 0 to 3 match the white and black clocks, and slot 4 holds the
        // woodsilver front cover.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wood_clocks,
                new int[]{R.drawable.clocks_pixowoodsilver_fullsize_cover, R.drawable.clocks_pixowoodwhite_fullsize_default, 0, R.drawable.clocks_pixowoodwhite_frontview_alpha, R.drawable.clocks_pixowoodsilver_frontview_cover,
                        0, 0, 0, 0, 0, 0});
        // Single-view product: slots 3 and 4 hold the front alpha and cover, and slots 2 and 5 to
        // 10 are 0. The same key also has a 12-value row in PRODUCT_XY_CONFIG.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.easycard_smartcards,
                new int[]{R.drawable.smartcards_yjeasycard_fullsize_cover, R.drawable.smartcards_yjeasycard_fullsize_default, 0, R.drawable.smartcards_yjeasycard_frontview_alpha, R.drawable.smartcards_yjeasycard_frontview_cover,
                        0, 0, 0, 0, 0, 0});
        // Canvas entries use slots 5 and 6 for a demo alpha and cover after the front pair. This
        // entry stops there, with slots 7 to 10 being 0, whereas the _cn canvas entries add left
        // and right side views in slots 7 and 8.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.key_30x30cm_canvas,
                new int[]{R.drawable.canvas_pixo30x30cm_fullsize_cover, R.drawable.canvas_pixo30x30cm_fullsize_default, 0, R.drawable.canvas_pixo30x30cm_frontview_alpha, R.drawable.canvas_pixo30x30cm_frontview_cover,
                        R.drawable.canvas_pixo30x30cm_frontview_demo_alpha, R.drawable.canvas_pixo30x30cm_frontview_demo_cover, 0, 0, 0, 0});
        // Fills slots 7 and 8 with single side-view drawables that have no alpha partner, so here
        // slots 7 and 8 are two separate views rather than one alpha-and-cover pair.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.key_30x30cm_canvas_cn,
                new int[]{R.drawable.canvas_yhl30x30cm_fullsize_cover, R.drawable.canvas_yhl30x30cm_fullsize_default, 0, R.drawable.canvas_yhl30x30cm_frontview_alpha, R.drawable.canvas_yhl30x30cm_frontview_cover,
                        R.drawable.canvas_yhl30x30cm_frontview_demo_alpha, R.drawable.canvas_yhl30x30cm_frontview_demo_cover, R.drawable.canvas_yhl30x30cm_leftsideview, R.drawable.canvas_yhl30x30cm_rightsideview, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.key_45x30cm_canvas,
                new int[]{R.drawable.canvas_pixo45x30cm_fullsize_cover, R.drawable.canvas_pixo30x30cm_fullsize_default, 0, R.drawable.canvas_pixo45x30cm_frontview_alpha, R.drawable.canvas_pixo45x30cm_frontview_cover,
                        R.drawable.canvas_pixo45x30cm_frontview_demo_alpha, R.drawable.canvas_pixo45x30cm_frontview_demo_cover, 0, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.key_45x30cm_canvas_cn,
                new int[]{R.drawable.canvas_yhl45x30cm_fullsize_cover, R.drawable.canvas_yhl45x30cm_fullsize_default, 0, R.drawable.canvas_yhl45x30cm_frontview_alpha, R.drawable.canvas_yhl45x30cm_frontview_cover,
                        R.drawable.canvas_yhl45x30cm_frontview_demo_alpha, R.drawable.canvas_yhl45x30cm_frontview_demo_cover, R.drawable.canvas_yhl45x30cm_leftsidetview, R.drawable.canvas_yhl45x30cm_rightsidetview, 0, 0});
        // The 15x15cm entry has the same nine-drawable layout as the 30x30cm and 45x30cm _cn
        // canvases, with zeros only in slots 2, 9 and 10.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.key_15x15cm_canvas_cn,
                new int[]{R.drawable.canvas_yhl15x15cm_fullsize_cover, R.drawable.canvas_yhl15x15cm_fullsize_default, 0, R.drawable.canvas_yhl15x15cm_frontview_alpha, R.drawable.canvas_yhl15x15cm_frontview_cover,
                        R.drawable.canvas_yhl15x15cm_frontview_demo_alpha, R.drawable.canvas_yhl15x15cm_frontview_demo_cover, R.drawable.canvas_yhl15x15cm_leftsideview, R.drawable.canvas_yhl15x15cm_rightsideview, 0, 0});
        // Coaster layout: after the front pair, slots 5, 6 and 7 each hold one cover-only view
        // (left, right, back), and slots 8 to 10 are 0. coaster_circle below uses the same
        // positions.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.coaster_square,
                new int[]{R.drawable.coaster_yhlsquare_fullsize_cover, R.drawable.coaster_yhlsquare_fullsize_bg, 0, R.drawable.coaster_yhlsquare_frontview_alpha, R.drawable.coaster_yhlsquare_frontview_cover,
                        R.drawable.coaster_yhlsquare_leftsideview_cover, R.drawable.coaster_yhlsquare_rightsideview_cover, R.drawable.coaster_yhlsquare_backview, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.coaster_circle,
                new int[]{R.drawable.coaster_yhlcircle_fullsize_cover, R.drawable.coaster_yhlcircle_fullsize_bg, 0, R.drawable.coaster_yhlcircle_frontview_alpha, R.drawable.coaster_yhlcircle_frontview_cover,
                        R.drawable.coaster_yhlcircle_leftsideview_cover, R.drawable.coaster_yhlcircle_rightsideview_cover, R.drawable.coaster_yhlcircle_backview, 0, 0, 0});
        // Sticker layout shared by all seven sticker keys: front pair in 3 and 4, a fold alpha and
        // cover in 5 and 6, a large cover in slot 7, and zeros in 8 to 10.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_circle_9cm,
                new int[]{R.drawable.stickers_cpcircle_fullsize_cover, R.drawable.stickers_cpcircle_fullsize_default, 0, R.drawable.stickers_cpcircle_frontview_alpha, R.drawable.stickers_cpcircle_frontview_cover,
                        R.drawable.stickers_cpcircle_frontview_fold_alpha, R.drawable.stickers_cpcircle_frontview_fold_cover, R.drawable.stickers_cpcircle_frontview_large_cover, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_square_9cm,
                new int[]{R.drawable.stickers_cpsquare_fullsize_cover, R.drawable.stickers_cpsquare_fullsize_default, 0, R.drawable.stickers_cpsquare_frontview_alpha, R.drawable.stickers_cpsquare_frontview_cover,
                        R.drawable.stickers_cpsquare_frontview_fold_alpha, R.drawable.stickers_cpsquare_frontview_fold_cover, R.drawable.stickers_cpsquare_frontview_large_cover, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_rectangle_18cm,
                new int[]{R.drawable.stickers_cprectangle_fullsize_cover, R.drawable.stickers_cprectangle_fullsize_default, 0, R.drawable.stickers_cprectangle_frontview_alpha, R.drawable.stickers_cprectangle_frontview_cover,
                        R.drawable.stickers_cprectangle_frontview_fold_alpha, R.drawable.stickers_cprectangle_frontview_fold_cover, R.drawable.stickers_cprectangle_frontview_large_cover, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_triangle_9cm,
                new int[]{R.drawable.stickers_cptriangle_fullsize_cover, R.drawable.stickers_cptriangle_fullsize_default, 0, R.drawable.stickers_cptriangle_frontview_alpha, R.drawable.stickers_cptriangle_frontview_cover,
                        R.drawable.stickers_cptriangle_frontview_fold_alpha, R.drawable.stickers_cptriangle_frontview_fold_cover, R.drawable.stickers_cptriangle_frontview_large_cover, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_hexagon_9cm,
                new int[]{R.drawable.stickers_cphexagon_fullsize_cover, R.drawable.stickers_cphexagon_fullsize_default, 0, R.drawable.stickers_cphexagon_frontview_alpha, R.drawable.stickers_cphexagon_frontview_cover,
                        R.drawable.stickers_cphexagon_frontview_fold_alpha, R.drawable.stickers_cphexagon_frontview_fold_cover, R.drawable.stickers_cphexagon_frontview_large_cover, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_star_9cm,
                new int[]{R.drawable.stickers_cpstar_fullsize_cover, R.drawable.stickers_cpstar_fullsize_default, 0, R.drawable.stickers_cpstar_frontview_alpha, R.drawable.stickers_cpstar_frontview_cover,
                        R.drawable.stickers_cpstar_frontview_fold_alpha, R.drawable.stickers_cpstar_frontview_fold_cover, R.drawable.stickers_cpstar_frontview_large_cover, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.sticker_heart_9cm,
                new int[]{R.drawable.stickers_cpheart_fullsize_cover, R.drawable.stickers_cpheart_fullsize_default, 0, R.drawable.stickers_cpheart_frontview_alpha, R.drawable.stickers_cpheart_frontview_cover,
                        R.drawable.stickers_cpheart_frontview_fold_alpha, R.drawable.stickers_cpheart_frontview_fold_cover, R.drawable.stickers_cpheart_frontview_large_cover, 0, 0, 0});
        // 13-slot layout used by every key ending in glass_cases_pc or glass_cases_tpu. Slot 2
        // holds a fullsize alpha, slot 3 is 0, slot 4 the front cover, slots 5 and 6 single left
        // and right views, slots 7 to 10 zero, and slots 11 and 12 a fullsize bg and a frontview
        // bg. Reading arr[11] is valid only for 13-slot arrays; on an 11-slot entry it throws
        // ArrayIndexOutOfBoundsException, so check the length first.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6_glass_cases_pc,
                new int[]{R.drawable.cases_yhliphone6_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhliphone6_fullsize_alpha, 0,
                        R.drawable.cases_yhliphone6_frontview_cover, R.drawable.cases_yhliphone6_leftsideview, R.drawable.cases_yhliphone6_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhliphone6_fullsize_bg, R.drawable.cases_yhliphone6_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6s_glass_cases_pc,
                new int[]{R.drawable.cases_yhliphone6s_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhliphone6s_fullsize_alpha, 0,
                        R.drawable.cases_yhliphone6s_frontview_cover, R.drawable.cases_yhliphone6s_leftsideview, R.drawable.cases_yhliphone6s_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhliphone6s_fullsize_bg, R.drawable.cases_yhliphone6s_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6splus_glass_cases_pc,
                new int[]{R.drawable.cases_yhliphone6splus_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhliphone6splus_fullsize_alpha, 0,
                        R.drawable.cases_yhliphone6splus_frontview_cover, R.drawable.cases_yhliphone6splus_leftsideview, R.drawable.cases_yhliphone6splus_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhliphone6splus_fullsize_bg, R.drawable.cases_yhliphone6splus_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.samsung_note5_glass_cases_pc,
                new int[]{R.drawable.cases_yhlsumsungnote5_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhlsumsungnote5_fullsize_alpha, 0,
                        R.drawable.cases_yhlsumsungnote5_frontview_cover, R.drawable.cases_yhlsumsungnote5_leftsideview, R.drawable.cases_yhlsumsungnote5_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhlsumsungnote5_fullsize_bg, R.drawable.cases_yhlsumsungnote5_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.samsung_s6_glass_cases_pc,
                new int[]{R.drawable.cases_yhlsumsungs6_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhlsumsungs6_fullsize_alpha, 0,
                        R.drawable.cases_yhlsumsungs6_frontview_cover, R.drawable.cases_yhlsumsungs6_leftsideview, R.drawable.cases_yhlsumsungs6_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhlsumsungs6_fullsize_bg, R.drawable.cases_yhlsumsungs6_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_mate7_glass_cases_pc,
                new int[]{R.drawable.cases_yhlhuaweimate7_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhlhuaweimate7_fullsize_alpha, 0,
                        R.drawable.cases_yhlhuaweimate7_frontview_cover, R.drawable.cases_yhlhuaweimate7_leftsideview, R.drawable.cases_yhlhuaweimate7_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhlhuaweimate7_fullsize_bg, R.drawable.cases_yhlhuaweimate7_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.xiaomi_4_glass_cases_pc,
                new int[]{R.drawable.cases_yhlxiaomi4_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhlxiaomi4_fullsize_alpha, 0,
                        R.drawable.cases_yhlxiaomi4_frontview_cover, R.drawable.cases_yhlxiaomi4_leftsideview, R.drawable.cases_yhlxiaomi4_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhlxiaomi4_fullsize_bg, R.drawable.cases_yhlxiaomi4_frontview_bg});
        // The TPU variants keep the 13-slot glass layout unchanged. Only the resource prefix, with
        // its tpu infix, differs from the pc entries.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_mate7_glass_cases_tpu,
                new int[]{R.drawable.cases_yhlhuaweimate7_tpu_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhlhuaweimate7_tpu_fullsize_alpha, 0,
                        R.drawable.cases_yhlhuaweimate7_tpu_frontview_cover, R.drawable.cases_yhlhuaweimate7_tpu_leftsideview, R.drawable.cases_yhlhuaweimate7_tpu_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhlhuaweimate7_tpu_fullsize_bg, R.drawable.cases_yhlhuaweimate7_tpu_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6splus_glass_cases_tpu,
                new int[]{R.drawable.cases_yhliphone6splus_tpu_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhliphone6splus_tpu_fullsize_alpha, 0,
                        R.drawable.cases_yhliphone6splus_tpu_frontview_cover, R.drawable.cases_yhliphone6splus_tpu_leftsideview, R.drawable.cases_yhliphone6splus_tpu_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhliphone6splus_tpu_fullsize_bg, R.drawable.cases_yhliphone6splus_tpu_frontview_bg});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.iphone_6s_glass_cases_tpu,
                new int[]{R.drawable.cases_yhliphone6s_tpu_fullsize_cover, R.drawable.cases_erichongminote_fullsize_default, R.drawable.cases_yhliphone6s_tpu_fullsize_alpha, 0,
                        R.drawable.cases_yhliphone6s_tpu_frontview_cover, R.drawable.cases_yhliphone6s_tpu_leftsideview, R.drawable.cases_yhliphone6s_tpu_rightsideview, 0, 0, 0, 0,
                        R.drawable.cases_yhliphone6s_tpu_fullsize_bg, R.drawable.cases_yhliphone6s_tpu_frontview_bg});
        // USB layout: front pair in 3 and 4, then single back, right-side and left-side views in
        // 5, 6 and 7, in that order, and zeros in 8 to 10. The right side comes before the left
        // here, while the case entries put the left-side pair first.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.usb_white_2G,
                new int[]{R.drawable.usb_yhlusb2g_fullsize_cover, R.drawable.usb_yhlusb2g_fullsize_default, 0, R.drawable.usb_yhlusb2g_frontview_alpha, R.drawable.usb_yhlusb2g_frontview_cover,
                        R.drawable.usb_yhlusb2g_backview, R.drawable.usb_yhlusb2g_rightsideview, R.drawable.usb_yhlusb2g_leftsideview, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.usb_black_2G,
                new int[]{R.drawable.usb_yhlusbblack2g_fullsize_cover, R.drawable.usb_yhlusbblack2g_fullsize_default, 0, R.drawable.usb_yhlusbblack2g_frontview_alpha, R.drawable.usb_yhlusbblack2g_frontview_cover,
                        R.drawable.usb_yhlusbblack2g_backview, R.drawable.usb_yhlusbblack2g_rightsideview, R.drawable.usb_yhlusbblack2g_leftsideview, 0, 0, 0});
        // The 16G entries put a drawable ending in bg in slot 1 where the 2G entries use one
        // ending in default. The other positions match the 2G entries.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.usb_black_16G,
                new int[]{R.drawable.usb_yhlusb16gbk_fullsize_cover, R.drawable.usb_yhlusb16gbk_fullsize_bg, 0, R.drawable.usb_yhlusb16gbk_frontview_alpha, R.drawable.usb_yhlusb16gbk_frontview_cover,
                        R.drawable.usb_yhlusb16gbk_backview, R.drawable.usb_yhlusb16gbk_rightsideview, R.drawable.usb_yhlusb16gbk_leftsideview, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.usb_white_16G,
                new int[]{R.drawable.usb_yhlusb16gwhite_fullsize_cover, R.drawable.usb_yhlusb16gwhite_fullsize_bg, 0, R.drawable.usb_yhlusb16gwhite_frontview_alpha, R.drawable.usb_yhlusb16gwhite_frontview_cover,
                        R.drawable.usb_yhlusb16gwhite_backview, R.drawable.usb_yhlusb16gwhite_rightsideview, R.drawable.usb_yhlusb16gwhite_leftsideview, 0, 0, 0});
        // Power bank entries repeat the USB positions exactly: back in 5, right side in 6, left
        // side in 7.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.powerbank_white_5000,
                new int[]{R.drawable.powerbank_yhlpowerbank5000_fullsize_cover, R.drawable.powerbank_yhlpowerbank5000_fullsize_default, 0, R.drawable.powerbank_yhlpowerbank5000_frontview_alpha, R.drawable.powerbank_yhlpowerbank5000_frontview_cover,
                        R.drawable.powerbank_yhlpowerbank5000_backview, R.drawable.powerbank_yhlpowerbank5000_rightsideview, R.drawable.powerbank_yhlpowerbank5000_leftsideview, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.powerbank_black_5000,
                new int[]{R.drawable.powerbank_yhlpowerbank5000bk_fullsize_cover, R.drawable.powerbank_yhlpowerbank5000bk_fullsize_default, 0, R.drawable.powerbank_yhlpowerbank5000bk_frontview_alpha, R.drawable.powerbank_yhlpowerbank5000bk_frontview_cover,
                        R.drawable.powerbank_yhlpowerbank5000bk_backview, R.drawable.powerbank_yhlpowerbank5000bk_rightsideview, R.drawable.powerbank_yhlpowerbank5000bk_leftsideview, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.powerbank_black_2500,
                new int[]{R.drawable.powerbank_yhlpowerbankblack2500_fullsize_cover, R.drawable.powerbank_yhlpowerbankblack2500_fullsize_default, 0, R.drawable.powerbank_yhlpowerbankblack2500_frontview_alpha, R.drawable.powerbank_yhlpowerbankblack2500_frontview_cover,
                        R.drawable.powerbank_yhlpowerbank2500bk_backview, R.drawable.powerbank_yhlpowerbankblack2500_rightsideview, R.drawable.powerbank_yhlpowerbankblack2500_leftsideview, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.powerbank_white_2500,
                new int[]{R.drawable.powerbank_yhlpowerbankwhite2500_fullsize_cover, R.drawable.powerbank_yhlpowerbankwhite2500_fullsize_default, 0, R.drawable.powerbank_yhlpowerbankwhite2500_frontview_alpha, R.drawable.powerbank_yhlpowerbankwhite2500_frontview_cover,
                        R.drawable.powerbank_yhlpowerbankwhite2500_backview, R.drawable.powerbank_yhlpowerbankwhite2500_rightsideview, R.drawable.powerbank_yhlpowerbankwhite2500_leftsideview, 0, 0, 0});
        // Slots 5 and 6 hold a back-view alpha and cover, and slots 7 to 10 are 0.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdcoinpursebag,
                new int[]{R.drawable.bag_wdcoinpurse_fullsize_cover, R.drawable.bag_wdcoinpurse_fullsize_bg, 0, R.drawable.bag_wdcoinpurse_frontview_alpha, R.drawable.bag_wdcoinpurse_frontview_cover,
                        R.drawable.bag_wdcoinpurse_backview_alpha, R.drawable.bag_wdcoinpurse_backview_cover, 0, 0, 0, 0});
        // Here slots 5 and 6 are a single back view and a size drawable, so the alpha-and-cover
        // pairing of the previous entry does not carry over.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdcanvasbag_single,
                new int[]{R.drawable.bag_wdcanvas_fullsize_cover, R.drawable.bag_wdcanvas_fullsize_bg, 0, R.drawable.bag_wdcanvas_frontview_alpha, R.drawable.bag_wdcanvas_frontview_cover,
                        R.drawable.bag_wdcanvas_backview, R.drawable.bag_wdcanvas_size, 0, 0, 0, 0});
        // Slots 3 and 5 hold drawables named bg where most entries put an alpha, and slot 7 holds
        // a size drawable. Position, not name, decides how a reader treats them.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wddualpurposebag_white,
                new int[]{R.drawable.bag_wddualpurpose_fullsize_cover, R.drawable.bag_wddualpurpose_fullsize_bg, 0, R.drawable.bag_wddualpurpose_frontview_bg, R.drawable.bag_wddualpurpose_frontview_cover,
                        R.drawable.bag_wddualpurpose_backview_bg, R.drawable.bag_wddualpurpose_backview_cover, R.drawable.bag_wddualpurpose_size, 0, 0, 0});
        // Pillow layout puts the back-view pair in slots 3 and 4 and the front-view pair in 5 and
        // 6, like the iPhone cover entries. The psf and pile keys of one size list identical ids
        // in separate arrays, so the two differ only by key.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdpillow_35x35cm_psf,
                new int[]{R.drawable.pillow_wd35x35cm_fullsize_cover, R.drawable.pillow_wd35x35cm_fullsize_bg, 0, R.drawable.pillow_wd35x35cm_backview_alpha, R.drawable.pillow_wd35x35cm_backview_cover,
                        R.drawable.pillow_wd35x35cm_frontview_alpha, R.drawable.pillow_wd35x35cm_frontview_cover, 0, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdpillow_35x35cm_pile,
                new int[]{R.drawable.pillow_wd35x35cm_fullsize_cover, R.drawable.pillow_wd35x35cm_fullsize_bg, 0, R.drawable.pillow_wd35x35cm_backview_alpha, R.drawable.pillow_wd35x35cm_backview_cover,
                        R.drawable.pillow_wd35x35cm_frontview_alpha, R.drawable.pillow_wd35x35cm_frontview_cover, 0, 0, 0, 0});
        // The 45x45cm pillow entries follow the 35x35cm positions, back pair first, with their own
        // resource prefix.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdpillow_45x45cm_psf,
                new int[]{R.drawable.pillow_wd45x45cm_fullsize_cover, R.drawable.pillow_wd45x45cm_fullsize_bg, 0, R.drawable.pillow_wd45x45cm_backview_alpha, R.drawable.pillow_wd45x45cm_backview_cover,
                        R.drawable.pillow_wd45x45cm_frontview_alpha, R.drawable.pillow_wd45x45cm_frontview_cover, 0, 0, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdpillow_45x45cm_pile,
                new int[]{R.drawable.pillow_wd45x45cm_fullsize_cover, R.drawable.pillow_wd45x45cm_fullsize_bg, 0, R.drawable.pillow_wd45x45cm_backview_alpha, R.drawable.pillow_wd45x45cm_backview_cover,
                        R.drawable.pillow_wd45x45cm_frontview_alpha, R.drawable.pillow_wd45x45cm_frontview_cover, 0, 0, 0, 0});
        // Matte case entries leave both slot 2 and slot 3 at 0, so the only front drawable is the
        // cover in slot 4. Otherwise they follow the case layout, with side alpha and cover pairs
        // in 5 to 8 and zeros in 9 and 10.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_r6_matte_cases,
                new int[]{R.drawable.cases_erichuaweir6_matt_fullsize_cover, R.drawable.cases_erichuaweir6_matt_fullsize_default, 0, 0,
                        R.drawable.cases_erichuaweir6_matt_frontview_cover, R.drawable.cases_erichuaweir6_matt_leftsideview_alpha, R.drawable.cases_erichuaweir6_matt_leftsideview_cover,
                        R.drawable.cases_erichuaweir6_matt_rightsideview_alpha, R.drawable.cases_erichuaweir6_matt_rightsideview_cover, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.huawei_mate7_matte_cases,
                new int[]{R.drawable.cases_erichuaweimate7_matt_fullsize_cover, R.drawable.cases_erichuaweimate7_matt_fullsize_default, 0, 0,
                        R.drawable.cases_erichuaweimate7_matt_frontview_cover, R.drawable.cases_erichuaweimate7_matt_leftsideview_alpha, R.drawable.cases_erichuaweimate7_matt_leftsideview_cover,
                        R.drawable.cases_erichuaweimate7_matt_rightsideview_alpha, R.drawable.cases_erichuaweimate7_matt_rightsideview_cover, 0, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.samsung_s6_matte_cases,
                new int[]{R.drawable.cases_ericsamsungs6_matt_fullsize_cover, R.drawable.cases_ericsamsungs6_matt_fullsize_default, 0, 0,
                        R.drawable.cases_ericsamsungs6_matt_frontview_cover, R.drawable.cases_ericsamsungs6_matt_leftsideview_alpha, R.drawable.cases_ericsamsungs6_matt_leftsideview_cover,
                        R.drawable.cases_ericsamsungs6_matt_rightsideview_alpha, R.drawable.cases_ericsamsungs6_matt_rightsideview_cover, 0, 0});
        // The other 13-slot layout. Slots 3 to 10 hold views (back 2 pair, front 1 pair, front 2
        // cover, back 1 pair, front 3 cover), and slots 11 and 12 are 0. A length of 13 alone
        // therefore does not mean that slots 11 and 12 hold bg drawables.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.wdbookjacket,
                new int[]{R.drawable.bookjacket_wdbookjacket_fullsize_cover, R.drawable.bookjacket_wdbookjacket_fullsize_bg, 0, R.drawable.bookjacket_wdbookjacket_backview_2_alpha,
                        R.drawable.bookjacket_wdbookjacket_backview_2_cover, R.drawable.bookjacket_wdbookjacket_frontview_1_alpha, R.drawable.bookjacket_wdbookjacket_frontview_1_cover,
                        R.drawable.bookjacket_wdbookjacket_frontview_2_cover, R.drawable.bookjacket_wdbookjacket_backview_1_alpha, R.drawable.bookjacket_wdbookjacket_backview_1_cover,
                        R.drawable.bookjacket_wdbookjacket_frontview_3_cover, 0, 0});
        // T-shirt layout: three numbered front-view alpha-and-cover pairs in slots 3 to 8 and a
        // size drawable in slot 9, the same id for all six shirt keys. Sizes s, m and l of one
        // colour carry identical ids, so only the colour changes these images.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.shortsleeve_white_s,
                new int[]{R.drawable.tshirt_wdshortsleeve_white_fullsize_cover, R.drawable.tshirt_wdshortsleeve_white_fullsize_bg, 0, R.drawable.tshirt_wdshortsleeve_white_frontview_1_alpha,
                        R.drawable.tshirt_wdshortsleeve_white_frontview_1_cover, R.drawable.tshirt_wdshortsleeve_white_frontview_2_alpha, R.drawable.tshirt_wdshortsleeve_white_frontview_2_cover,
                        R.drawable.tshirt_wdshortsleeve_white_frontview_3_alpha, R.drawable.tshirt_wdshortsleeve_white_frontview_3_cover, R.drawable.tshirt_wdshortsleeve_size, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.shortsleeve_white_m,
                new int[]{R.drawable.tshirt_wdshortsleeve_white_fullsize_cover, R.drawable.tshirt_wdshortsleeve_white_fullsize_bg, 0, R.drawable.tshirt_wdshortsleeve_white_frontview_1_alpha,
                        R.drawable.tshirt_wdshortsleeve_white_frontview_1_cover, R.drawable.tshirt_wdshortsleeve_white_frontview_2_alpha, R.drawable.tshirt_wdshortsleeve_white_frontview_2_cover,
                        R.drawable.tshirt_wdshortsleeve_white_frontview_3_alpha, R.drawable.tshirt_wdshortsleeve_white_frontview_3_cover, R.drawable.tshirt_wdshortsleeve_size, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.shortsleeve_white_l,
                new int[]{R.drawable.tshirt_wdshortsleeve_white_fullsize_cover, R.drawable.tshirt_wdshortsleeve_white_fullsize_bg, 0, R.drawable.tshirt_wdshortsleeve_white_frontview_1_alpha,
                        R.drawable.tshirt_wdshortsleeve_white_frontview_1_cover, R.drawable.tshirt_wdshortsleeve_white_frontview_2_alpha, R.drawable.tshirt_wdshortsleeve_white_frontview_2_cover,
                        R.drawable.tshirt_wdshortsleeve_white_frontview_3_alpha, R.drawable.tshirt_wdshortsleeve_white_frontview_3_cover, R.drawable.tshirt_wdshortsleeve_size, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.shortsleeve_black_s,
                new int[]{R.drawable.tshirt_wdshortsleeve_black_fullsize_cover, R.drawable.tshirt_wdshortsleeve_black_fullsize_bg, 0, R.drawable.tshirt_wdshortsleeve_black_frontview_1_alpha,
                        R.drawable.tshirt_wdshortsleeve_black_frontview_1_cover, R.drawable.tshirt_wdshortsleeve_black_frontview_2_alpha, R.drawable.tshirt_wdshortsleeve_black_frontview_2_cover,
                        R.drawable.tshirt_wdshortsleeve_black_frontview_3_alpha, R.drawable.tshirt_wdshortsleeve_black_frontview_3_cover, R.drawable.tshirt_wdshortsleeve_size, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.shortsleeve_black_m,
                new int[]{R.drawable.tshirt_wdshortsleeve_black_fullsize_cover, R.drawable.tshirt_wdshortsleeve_black_fullsize_bg, 0, R.drawable.tshirt_wdshortsleeve_black_frontview_1_alpha,
                        R.drawable.tshirt_wdshortsleeve_black_frontview_1_cover, R.drawable.tshirt_wdshortsleeve_black_frontview_2_alpha, R.drawable.tshirt_wdshortsleeve_black_frontview_2_cover,
                        R.drawable.tshirt_wdshortsleeve_black_frontview_3_alpha, R.drawable.tshirt_wdshortsleeve_black_frontview_3_cover, R.drawable.tshirt_wdshortsleeve_size, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.shortsleeve_black_l,
                new int[]{R.drawable.tshirt_wdshortsleeve_black_fullsize_cover, R.drawable.tshirt_wdshortsleeve_black_fullsize_bg, 0, R.drawable.tshirt_wdshortsleeve_black_frontview_1_alpha,
                        R.drawable.tshirt_wdshortsleeve_black_frontview_1_cover, R.drawable.tshirt_wdshortsleeve_black_frontview_2_alpha, R.drawable.tshirt_wdshortsleeve_black_frontview_2_cover,
                        R.drawable.tshirt_wdshortsleeve_black_frontview_3_alpha, R.drawable.tshirt_wdshortsleeve_black_frontview_3_cover, R.drawable.tshirt_wdshortsleeve_size, 0});
        // Mousepad layout fills slots 3 to 9 with a front pair, a left pair, a right pair and a
        // single back view; only slots 2 and 10 are 0.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.mousepad_15x18cm_white,
                new int[]{R.drawable.mousepad_yhl15x18cm_white_cover, R.drawable.mousepad_yhl15x18cm_white_bg, 0, R.drawable.mousepad_yhl15x18cm_white_frontview_alpha,
                        R.drawable.mousepad_yhl15x18cm_white_frontview_cover, R.drawable.mousepad_yhl15x18cm_white_leftsideview_alpha, R.drawable.mousepad_yhl15x18cm_white_leftsideview_cover,
                        R.drawable.mousepad_yhl15x18cm_white_rightsideview_alpha, R.drawable.mousepad_yhl15x18cm_white_rightsideview_cover, R.drawable.mousepad_yhl15x18cm_white_backview, 0});
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.mousepad_15x18cm_black,
                new int[]{R.drawable.mousepad_yhl15x18cm_black_cover, R.drawable.mousepad_yhl15x18cm_black_bg, 0, R.drawable.mousepad_yhl15x18cm_black_frontview_alpha,
                        R.drawable.mousepad_yhl15x18cm_black_frontview_cover, R.drawable.mousepad_yhl15x18cm_black_leftsideview_alpha, R.drawable.mousepad_yhl15x18cm_black_leftsideview_cover,
                        R.drawable.mousepad_yhl15x18cm_black_rightsideview_alpha, R.drawable.mousepad_yhl15x18cm_black_rightsideview_cover, R.drawable.mousepad_yhl15x18cm_black_backview, 0});
        // Ornament layout mirrors the coaster positions: front pair in 3 and 4, then cover-only
        // left, right and back views in 5, 6 and 7, and zeros in 8 to 10. It is the last
        // PRODUCT_IMAGES entry.
        PRODUCT_IMAGES.put(PRODUCT_MODEL_KEY.ornament_wood,
                new int[]{R.drawable.ornament_wood_fullsize_cover, R.drawable.ornament_wood_fullsize_bg, 0, R.drawable.ornament_wood_frontview_alpha, R.drawable.ornament_wood_frontview_cover,
                        R.drawable.ornament_wood_leftview_cover, R.drawable.ornament_wood_rightview_cover, R.drawable.ornament_wood_backview_cover,  0, 0, 0});
    }

    /**
     * Maps a category key to an ordered list of drawable ids, keyed by string literals rather than
     * PRODUCT_MODEL_KEY constants. HashMap matches keys by equals, so a lookup succeeds only with
     * exactly the same text. Array lengths run from 2 to 6, so readers should iterate to length
     * instead of assuming a count. Many keys map to separate arrays holding the same ids.
     */
    public static HashMap<String, int[]> CATEGORY_IMAGES = new HashMap<>();
    static {
        // Five ids, the length every phone case category here has except hongmi_note_cases_cn, so
        // this array's valid indexes are 0 to 4.
        CATEGORY_IMAGES.put("iphone_6_cases",
                new int[]{R.drawable.iphone_6_cases_01, R.drawable.iphone_6_cases_02, R.drawable.iphone_6_cases_03,
                        R.drawable.iphone_6_cases_04, R.drawable.iphone_6_cases_05});
        // The _cn variant's gallery holds five ids from a separate low-suffixed set, so the two
        // iPhone 6 categories list different images.
        CATEGORY_IMAGES.put("iphone_6_cases_cn",
                new int[]{R.drawable.iphone_6_case_low_01, R.drawable.iphone_6_case_low_02, R.drawable.iphone_6_case_low_03,
                        R.drawable.iphone_6_case_low_04, R.drawable.iphone_6_case_low_05});
        // The generic cases_1 to cases_5 set is shared by many case keys, and each put gets its
        // own new array with the same five ids.
        CATEGORY_IMAGES.put("iphone_5_cases",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("iphone_5_cases_cn",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("iphone_6plus_cases",
                new int[]{R.drawable.iphone_6_plus_cases_cn_01, R.drawable.iphone_6_plus_cases_cn_02, R.drawable.iphone_6_plus_cases_cn_03,
                        R.drawable.iphone_6_plus_cases_cn_04, R.drawable.iphone_6_plus_cases_cn_05});
        CATEGORY_IMAGES.put("iphone_6plus_cases_cn",
                new int[]{R.drawable.iphone_6_plus_cases_cn_low_01, R.drawable.iphone_6_plus_cases_cn_low_02, R.drawable.iphone_6_plus_cases_cn_low_03,
                        R.drawable.iphone_6_plus_cases_cn_low_04, R.drawable.iphone_6_plus_cases_cn_low_05});
        // Keys such as ipad_air_cases, iphone_4_cases, ipad_234_cases, ipad_mini_cases and
        // samsung_s4_cases have galleries here, although PRODUCT_IMAGES puts nothing under
        // constants of those names. A gallery entry does not imply that view drawables exist.
        CATEGORY_IMAGES.put("ipad_air_cases",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("iphone_4_cases", new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("ipad_234_cases", new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("ipad_mini_cases", new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("samsung_s5_cases", new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("samsung_note3_cases",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("samsung_s4_cases", new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                R.drawable.cases_4, R.drawable.cases_5});
        // Uses its own samsung_s6 set of five ids; the samsung_s6_matte_cases entry further down
        // reuses the first of them.
        CATEGORY_IMAGES.put("samsung_s6_cases_cn", new int[]{R.drawable.samsung_s6_cases_cn_01, R.drawable.samsung_s6_cases_cn_02, R.drawable.samsung_s6_cases_cn_03,
                R.drawable.samsung_s6_cases_cn_04, R.drawable.samsung_s6_cases_cn_05});
        CATEGORY_IMAGES.put("huawei_r6_cases_cn",
                new int[]{R.drawable.huawei_ry6_cases_cn_01, R.drawable.huawei_ry6_cases_cn_02, R.drawable.huawei_ry6_cases_cn_03,
                        R.drawable.huawei_ry6_cases_cn_04, R.drawable.huawei_ry6_cases_cn_05});
        CATEGORY_IMAGES.put("huawei_p7_cases_cn",
                new int[]{R.drawable.huawei_p7_cases_cn_01, R.drawable.huawei_p7_cases_cn_02, R.drawable.huawei_p7_cases_cn_03,
                        R.drawable.huawei_p7_cases_cn_04, R.drawable.huawei_p7_cases_cn_05});
        CATEGORY_IMAGES.put("huawei_mate7_cases_cn",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        CATEGORY_IMAGES.put("mi_note_cases_cn",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        // Four ids, one fewer than each other phone case category, so code reading index 4
        // unchecked would throw ArrayIndexOutOfBoundsException here.
        CATEGORY_IMAGES.put("hongmi_note_cases_cn",
                new int[]{R.drawable.hongmi_note_cases_cn_01, R.drawable.hongmi_note_cases_cn_02, R.drawable.hongmi_note_cases_cn_03,
                        R.drawable.hongmi_note_cases_cn_04});
        CATEGORY_IMAGES.put("hongmi_2a_cases_cn",
                new int[]{R.drawable.cases_1, R.drawable.cases_2, R.drawable.cases_3,
                        R.drawable.cases_4, R.drawable.cases_5});
        // Clock categories hold three ids each. brown_clocks has a gallery even though
        // PRODUCT_IMAGES puts nothing under a brown_clocks constant.
        CATEGORY_IMAGES.put("white_clocks", new int[]{R.drawable.clock_1, R.drawable.clock_2, R.drawable.clock_3});
        CATEGORY_IMAGES.put("black_clocks", new int[]{R.drawable.clock_1, R.drawable.clock_2, R.drawable.clock_3});
        CATEGORY_IMAGES.put("brown_clocks", new int[]{R.drawable.clock_1, R.drawable.clock_2, R.drawable.clock_3});
        CATEGORY_IMAGES.put("wood_clocks", new int[]{R.drawable.clock_1, R.drawable.clock_2, R.drawable.clock_3});
        CATEGORY_IMAGES.put("ipad_air2_covers", new int[]{R.drawable.covers_1, R.drawable.covers_2, R.drawable.covers_3});
        CATEGORY_IMAGES.put("iphone_6plus_covers", new int[]{R.drawable.covers_1, R.drawable.covers_2, R.drawable.covers_3});
        CATEGORY_IMAGES.put("iphone_6_covers", new int[]{R.drawable.covers_1, R.drawable.covers_2, R.drawable.covers_3});
        CATEGORY_IMAGES.put("ipad_air_covers", new int[]{R.drawable.covers_1, R.drawable.covers_2, R.drawable.covers_3});
        CATEGORY_IMAGES.put("ipad_mini_covers", new int[]{R.drawable.covers_1, R.drawable.covers_2, R.drawable.covers_3});
        // Two ids, the shortest length in this map, a length several keys below share.
        CATEGORY_IMAGES.put("mugs", new int[]{R.drawable.mugs_1, R.drawable.mugs_2});
        CATEGORY_IMAGES.put("mug_cn", new int[]{R.drawable.mugs_1, R.drawable.mugs_2});
        // suica_smartcards shares the easycard gallery ids but has no entry in PRODUCT_IMAGES or
        // PRODUCT_XY_CONFIG under a constant of that name.
        CATEGORY_IMAGES.put("suica_smartcards", new int[]{R.drawable.eazycards_1, R.drawable.eazycards_2});
        CATEGORY_IMAGES.put("easycard_smartcards", new int[]{R.drawable.eazycards_1, R.drawable.eazycards_2});
        // The canvas keys here are the literal text shown, without the key_ prefix of the constant
        // names used in the other maps. This map answers only to these exact strings.
        CATEGORY_IMAGES.put("45x30cm_canvas", new int[]{R.drawable.canvas_1, R.drawable.canvas_2, R.drawable.canvas_3});
        CATEGORY_IMAGES.put("30x30cm_canvas", new int[]{R.drawable.canvas_1, R.drawable.canvas_2, R.drawable.canvas_3});
        CATEGORY_IMAGES.put("45x30cm_canvas_cn", new int[]{R.drawable.canvas_cn_1, R.drawable.canvas_cn_2, R.drawable.canvas_cn_3});
        CATEGORY_IMAGES.put("30x30cm_canvas_cn", new int[]{R.drawable.canvas_cn_1, R.drawable.canvas_cn_2, R.drawable.canvas_cn_3});
        CATEGORY_IMAGES.put("15x15cm_canvas_cn", new int[]{R.drawable.canvas_cn_1, R.drawable.canvas_cn_2, R.drawable.canvas_cn_3});
        CATEGORY_IMAGES.put("sticker_hexagon_9cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        CATEGORY_IMAGES.put("sticker_triangle_9cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        CATEGORY_IMAGES.put("sticker_heart_9cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        CATEGORY_IMAGES.put("sticker_star_9cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        CATEGORY_IMAGES.put("sticker_circle_9cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        CATEGORY_IMAGES.put("sticker_square_9cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        CATEGORY_IMAGES.put("sticker_rectangle_18cm",new int[]{R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03});
        // Every glass PC key shares the same two gallery ids. The TPU keys below differ in length:
        // two ids for huawei_mate7 and five for each iPhone TPU key.
        CATEGORY_IMAGES.put("iphone_6_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("iphone_6plus_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("iphone_6s_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("iphone_6splus_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("samsung_s6_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("samsung_note5_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("huawei_mate7_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("xiaomi_4_glass_cases_pc", new int[]{R.drawable.glassescases_01, R.drawable.glassescases_02});
        CATEGORY_IMAGES.put("huawei_mate7_glass_cases_tpu", new int[]{R.drawable.glassescases_tpu_01, R.drawable.glassescases_tpu_02});
        // Five ids from an iPhone 6s TPU set, against two for the mate7 TPU key above, so gallery
        // length varies even within one product line.
        CATEGORY_IMAGES.put("iphone_6s_glass_cases_tpu", new int[]{R.drawable.glassescases_tpu_iphone_6s_01, R.drawable.glassescases_tpu_iphone_6s_02, R.drawable.glassescases_tpu_iphone_6s_03,
        R.drawable.glassescases_tpu_iphone_6s_04, R.drawable.glassescases_tpu_iphone_6s_05});
        CATEGORY_IMAGES.put("iphone_6splus_glass_cases_tpu", new int[]{R.drawable.glassescases_tpu_iphone_6plus_01, R.drawable.glassescases_tpu_iphone_6plus_02, R.drawable.glassescases_tpu_iphone_6plus_03,
                R.drawable.glassescases_tpu_iphone_6plus_04, R.drawable.glassescases_tpu_iphone_6plus_05});
        CATEGORY_IMAGES.put("usb_white_2G",
                new int[]{R.drawable.usb_1, R.drawable.usb_2, R.drawable.usb_3, R.drawable.usb_4, R.drawable.usb_5});
        CATEGORY_IMAGES.put("usb_black_2G",
                new int[]{R.drawable.usb_1, R.drawable.usb_2, R.drawable.usb_3, R.drawable.usb_4, R.drawable.usb_5});
        CATEGORY_IMAGES.put("usb_white_16G",
                new int[]{R.drawable.usb_1, R.drawable.usb_2, R.drawable.usb_3, R.drawable.usb_4, R.drawable.usb_5});
        CATEGORY_IMAGES.put("usb_black_16G",
                new int[]{R.drawable.usb_1, R.drawable.usb_2, R.drawable.usb_3, R.drawable.usb_4, R.drawable.usb_5});
        // Six ids, the longest array in this map. All four power bank keys list the same six ids,
        // each in its own array.
        CATEGORY_IMAGES.put("powerbank_white_5000",
                new int[]{R.drawable.powerbank_01, R.drawable.powerbank_02, R.drawable.powerbank_03, R.drawable.powerbank_04, R.drawable.powerbank_05, R.drawable.powerbank_06});
        CATEGORY_IMAGES.put("powerbank_black_5000",
                new int[]{R.drawable.powerbank_01, R.drawable.powerbank_02, R.drawable.powerbank_03, R.drawable.powerbank_04, R.drawable.powerbank_05, R.drawable.powerbank_06});
        CATEGORY_IMAGES.put("powerbank_white_2500",
                new int[]{R.drawable.powerbank_01, R.drawable.powerbank_02, R.drawable.powerbank_03, R.drawable.powerbank_04, R.drawable.powerbank_05, R.drawable.powerbank_06});
        CATEGORY_IMAGES.put("powerbank_black_2500",
                new int[]{R.drawable.powerbank_01, R.drawable.powerbank_02, R.drawable.powerbank_03, R.drawable.powerbank_04, R.drawable.powerbank_05, R.drawable.powerbank_06});
        // The four pillow keys share one gallery, as their psf and pile entries in PRODUCT_IMAGES
        // share view drawables.
        CATEGORY_IMAGES.put("wdpillow_45x45cm_psf", new int[]{R.drawable.pillow_01, R.drawable.pillow_02, R.drawable.pillow_03});
        CATEGORY_IMAGES.put("wdpillow_45x45cm_pile", new int[]{R.drawable.pillow_01, R.drawable.pillow_02, R.drawable.pillow_03});
        CATEGORY_IMAGES.put("wdpillow_35x35cm_psf", new int[]{R.drawable.pillow_01, R.drawable.pillow_02, R.drawable.pillow_03});
        CATEGORY_IMAGES.put("wdpillow_35x35cm_pile", new int[]{R.drawable.pillow_01, R.drawable.pillow_02, R.drawable.pillow_03});
        // Matte case galleries hold five ids each, the same count as the phone case categories
        // above.
        CATEGORY_IMAGES.put("huawei_r6_matte_cases", new int[]{R.drawable.huawei_ry6_cases_low_01, R.drawable.huawei_ry6_cases_low_02, R.drawable.huawei_ry6_cases_low_03,
                R.drawable.huawei_ry6_cases_low_04, R.drawable.huawei_ry6_cases_low_05});
        CATEGORY_IMAGES.put("huawei_mate7_matte_cases", new int[]{R.drawable.cases_matt_01, R.drawable.cases_matt_02, R.drawable.cases_matt_03,
                R.drawable.cases_matt_04, R.drawable.cases_matt_05});
        CATEGORY_IMAGES.put("samsung_s6_matte_cases", new int[]{R.drawable.samsung_s6_cases_cn_01, R.drawable.samsung_s6_cases_matte_cn_02, R.drawable.samsung_s6_cases_matte_cn_03,
                R.drawable.samsung_s6_cases_matte_cn_04, R.drawable.samsung_s6_cases_matte_cn_05});
        CATEGORY_IMAGES.put("wdbookjacket", new int[]{R.drawable.bookjacket_01, R.drawable.bookjacket_02, R.drawable.bookjacket_03});
        // All six shirt keys list the same four gallery ids, so neither size nor colour changes
        // this gallery.
        CATEGORY_IMAGES.put("shortsleeve_white_s", new int[]{R.drawable.tshirt_wdshortsleeve_01, R.drawable.tshirt_wdshortsleeve_02, R.drawable.tshirt_wdshortsleeve_03, R.drawable.tshirt_wdshortsleeve_04});
        CATEGORY_IMAGES.put("shortsleeve_white_m", new int[]{R.drawable.tshirt_wdshortsleeve_01, R.drawable.tshirt_wdshortsleeve_02, R.drawable.tshirt_wdshortsleeve_03, R.drawable.tshirt_wdshortsleeve_04});
        CATEGORY_IMAGES.put("shortsleeve_white_l", new int[]{R.drawable.tshirt_wdshortsleeve_01, R.drawable.tshirt_wdshortsleeve_02, R.drawable.tshirt_wdshortsleeve_03, R.drawable.tshirt_wdshortsleeve_04});
        CATEGORY_IMAGES.put("shortsleeve_black_s", new int[]{R.drawable.tshirt_wdshortsleeve_01, R.drawable.tshirt_wdshortsleeve_02, R.drawable.tshirt_wdshortsleeve_03, R.drawable.tshirt_wdshortsleeve_04});
        CATEGORY_IMAGES.put("shortsleeve_black_m", new int[]{R.drawable.tshirt_wdshortsleeve_01, R.drawable.tshirt_wdshortsleeve_02, R.drawable.tshirt_wdshortsleeve_03, R.drawable.tshirt_wdshortsleeve_04});
        CATEGORY_IMAGES.put("shortsleeve_black_l", new int[]{R.drawable.tshirt_wdshortsleeve_01, R.drawable.tshirt_wdshortsleeve_02, R.drawable.tshirt_wdshortsleeve_03, R.drawable.tshirt_wdshortsleeve_04});
        // Bag galleries differ in length: four ids for the canvas bag, two for the coin purse and
        // four for the dual-purpose bag.
        CATEGORY_IMAGES.put("wdcanvasbag_single", new int[]{R.drawable.bag_wdcanvas_01, R.drawable.bag_wdcanvas_02, R.drawable.bag_wdcanvas_03, R.drawable.bag_wdcanvas_04});
        CATEGORY_IMAGES.put("wdcoinpursebag", new int[]{R.drawable.bag_wdcoinpurse_01, R.drawable.bag_wdcoinpurse_02});
        CATEGORY_IMAGES.put("wddualpurposebag_white", new int[]{R.drawable.bag_wddualpurpose_01, R.drawable.bag_wddualpurpose_02, R.drawable.bag_wddualpurpose_03, R.drawable.bag_wddualpurpose_04});
        CATEGORY_IMAGES.put("waterpackage_350ml", new int[]{R.drawable.waterpackage_350ml_01, R.drawable.waterpackage_350ml_02, R.drawable.waterpackage_350ml_03, R.drawable.waterpackage_350ml_04});
        CATEGORY_IMAGES.put("waterpackage_350ml_6pcs", new int[]{R.drawable.waterpackage_350ml_01, R.drawable.waterpackage_350ml_02, R.drawable.waterpackage_350ml_03, R.drawable.waterpackage_350ml_04});
        // Both coaster shapes share a five-id gallery, and the two mousepad colours below share
        // four ids in the same way.
        CATEGORY_IMAGES.put("coaster_circle", new int[]{R.drawable.coaster_01, R.drawable.coaster_02, R.drawable.coaster_03, R.drawable.coaster_04, R.drawable.coaster_05});
        CATEGORY_IMAGES.put("coaster_square", new int[]{R.drawable.coaster_01, R.drawable.coaster_02, R.drawable.coaster_03, R.drawable.coaster_04, R.drawable.coaster_05});
        CATEGORY_IMAGES.put("mousepad_15x18cm_white", new int[]{R.drawable.mousepad_yhl15x18cm_01, R.drawable.mousepad_yhl15x18cm_02, R.drawable.mousepad_yhl15x18cm_03, R.drawable.mousepad_yhl15x18cm_04});
        CATEGORY_IMAGES.put("mousepad_15x18cm_black", new int[]{R.drawable.mousepad_yhl15x18cm_01, R.drawable.mousepad_yhl15x18cm_02, R.drawable.mousepad_yhl15x18cm_03, R.drawable.mousepad_yhl15x18cm_04});
        CATEGORY_IMAGES.put("sport_towel", new int[]{R.drawable.towel_01, R.drawable.towel_02, R.drawable.towel_03, R.drawable.towel_04});
        // Last category entry, with three ids. It closes the static block, so every gallery is in
        // place once the class has initialized.
        CATEGORY_IMAGES.put("ornament_wood", new int[]{R.drawable.ornament_wood_01, R.drawable.ornament_wood_02, R.drawable.ornament_wood_03});
    }

    /**
     * Maps a model key to rows of float layout values. Every row has either 12 or 37 values, and
     * only the listed keys have one, so get returns null for stickers, bags and the other products
     * missing here. Integer literals widen to float implicitly, but a fractional one needs the f
     * suffix, as with 153.5f below, because a double literal is rejected in a float array
     * initializer.
     */
    public static HashMap<String, float[]> PRODUCT_XY_CONFIG = new HashMap<>();
    static {
        // Twelve-value row. Its first ten values, 50 through 638, are the same ten that open every
        // other 12-value row here; only the last two differ by key, here 1059 and 685.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.easycard_smartcards, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 1059, 685});
        // 37-value row: 13 leading values, then 24 more. In every 37-value row the value at index
        // 1 equals the one at index 12, here 685 and 685. The trailing 24 form six groups of four
        // whose first and third values match, as in 206, 52, 206, 582.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.iphone_5_cases, new float[]{280, 685, 153.5f, 159.5f, 292, 20, 262, 60, 40, 1772, 992, 1453, 685, 206, 52, 206, 582, 234, 30, 234, 606, 428, 42, 428, 578, 206, 42, 206, 572, 404, 30, 404, 608, 434, 44, 434, 584});
        // Fractional entries such as 131's neighbour 153.5f carry the f suffix. Index 1 and index
        // 12 are both 907 here.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.iphone_6plus_cases, new float[]{298, 907, 131, 153.5f, 290, 22, 288, 46, 34, 2102, 1169, 1795, 907, 214, 42, 214, 594, 240, 20, 240, 616, 434, 36, 434, 594, 200, 34, 200, 594, 400, 20, 400, 614, 426, 42, 426, 594});
        // Its trailing 24 values are identical to those of iphone_6plus_cases above, from 214, 42
        // through 426, 594; only the leading 13 differ between the two keys.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.iphone_6_cases, new float[]{286, 780, 124, 106.5f, 294, 34, 276, 60, 44, 1772, 1028, 1559, 780, 214, 42, 214, 594, 240,
                        20, 240, 616, 434, 36, 434, 594, 200, 34, 200, 594, 400, 20, 400, 614, 426, 42, 426, 594});
        // This key, ipad_mini_cases and samsung_s4_cases below have rows here but no
        // PRODUCT_IMAGES entry under the same constant. A reader that finds a row cannot assume
        // view drawables exist.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.iphone_4_cases, new float[]{292, 685, 177, 183, 300, 44, 282, 54, 52, 1701, 1039, 1335, 685, 200, 74, 200, 558, 234, 50,
                        234, 580, 424, 64, 424, 562, 206, 58, 206, 558, 402, 48, 402, 582, 432, 70, 432, 560});
        // Index 1 and index 12 are both 1453 here, the largest such pair among the 37-value rows.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.ipad_mini_cases, new float[]{348, 1453, 206.5f, 195, 254, 58, 334, 38, 66, 2622, 1866, 2232, 1453, 170, 60, 170, 574, 196,
                        42, 196, 590, 464, 74, 464, 566, 172, 76, 172, 564, 450, 44, 450, 586, 468, 62, 468, 572});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.samsung_s5_cases, new float[]{300, 874, 122.5f, 40.5f, 300, 34, 294, 40, 36, 1772, 1119, 1691, 874, 204, 38, 204, 592, 240,
                        16, 240, 616, 434, 38, 434, 596, 204, 38, 204, 594, 400, 16, 400, 618, 436, 40, 436, 594});
        // As in every 37-value row, index 1 and index 12 match, here at 852.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.samsung_s4_cases, new float[]{302, 852, 107, 31, 286, 34, 294, 46, 40, 1685, 1066, 1623, 852, 202, 66, 202, 578, 226, 46,
                        226, 600, 434, 66, 434, 576, 200, 66, 200, 576, 408, 44, 408, 600, 434, 66, 434, 578});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.samsung_note3_cases, new float[]{316, 953, 111, 30, 286, 20, 306, 36, 30, 1851, 1175, 1791, 953, 204, 38, 204, 600, 232, 14,
                        232, 620, 444, 40, 444, 584, 194, 40, 194, 586, 420, 14, 420, 618, 440, 36, 440, 586});
        // Cover rows share the ten leading values with every other 12-value row; indexes 10 and 11
        // change per key, here 3484 and 2474.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.ipad_mini_covers, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 3484, 2474});
        // The same ten leading values; the closing pair 4276, 2906 is specific to this key.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.ipad_air_covers, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 4276, 2906});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.ipad_air2_covers, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 4157, 2917});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.iphone_6plus_covers, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 2031, 1949});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.iphone_6_covers, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 1772, 1701});
        // The three clock rows are identical, with 3437 in both closing slots. Across
        // PRODUCT_IMAGES, CATEGORY_IMAGES and this map, the three clock keys differ only in
        // PRODUCT_IMAGES slot 4.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.wood_clocks, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 3437, 3437});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.black_clocks, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 3437, 3437});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.white_clocks, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 3437, 3437});
        // Mug row. Among the mug keys only mugs has one, so mug_cn, which has view drawables and a
        // gallery, gets null here.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.mugs, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 2480, 1004});
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.key_30x30cm_canvas, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 2835, 2835});
        // Last row. The _cn canvas keys, which have PRODUCT_IMAGES entries, have no row here, so
        // get returns null for them.
        PRODUCT_XY_CONFIG.put(PRODUCT_MODEL_KEY.key_45x30cm_canvas, new float[]{50, 154, 540, 350, 62, 164, 516, 326, 1012, 638, 4016, 2835});
    }
}
