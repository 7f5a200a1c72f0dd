/*
 * Builds the hard-coded fallback category list for the two supported regions. fill checks the
 * region through HomerunApplication and appends one Category per entry to the caller's list in a
 * fixed order, calling create for each entry. create only copies its arguments into a new Category
 * and always sets type 1. The TW branch adds 18 entries and the HK branch adds 14; any other
 * region leaves the list untouched. Nothing is cleared or deduplicated here, so the caller owns
 * the list and decides what it already holds before and after the call.
 */
package com.yahoo.mobile.client.android.newsabu.provider;

import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;

import java.util.List;

/**
 * Built-in default standard categories for each region.
 */
class DefaultStandardCategories {

    /**
     * Builds one Category from literal values without parsing or checking anything. The themes
     * text is stored exactly as passed, including its padding spaces, so a malformed JSON string
     * would only show up wherever the themes are later read.
     */
    private static Category create(String id, String displayName, String themes, boolean isFix, boolean isEntry) {
        Category category = new Category();
        // Every category made here gets type 1, so all defaults from this class share one type
        // value regardless of region.
        category.setType(1);
        category.setId(id);
        category.setDisplayName(displayName);
        category.setThemes(themes);
        // isFix and isEntry are passed straight through. Across both regions only topstories sets
        // isEntry, and only the TW topstories also sets isFixed.
        category.setIsFixed(isFix);
        category.setIsEntry(isEntry);

        return category;
    }

    /**
     * Adds the default categories of the current region to the given list.
     *
     * @param category list the categories are added to
     */
    public static void fill(List<Category> category) {
        // The TW check runs first, so if both isTW and isHK returned true only the TW list would
        // be added. When neither holds, nothing is appended and the list is never dereferenced, so
        // even a null list passes without error. In either region branch, a null list fails on the
        // first add. Calling fill twice on the same list appends every entry a second time.
        if (HomerunApplication.isTW()) {
            // This is index 0 in the TW list. Each themes argument is the text of a JSON object
            // with a color field and a navigationBarColorList array. Every entry in this class
            // uses the same two-element navigationBarColorList and differs only in color.
            category.add(create("cardhome",
                        "\u6bcf\u65e5\u60c5\u5831",
                        "{" +
                                "          \"color\": \"0x400090\"," +
                                "          \"navigationBarColorList\": [" +
                                "\"0xa956f8\"," +
                                "\"0x8300ff\"" +
                                "          ]" +
                                "        }", false, false));

            // This is index 1 in TW and the one TW entry created with isFixed and isEntry both
            // true; every other TW entry passes false for both.
            category.add(create("topstories",
                    "\u7126\u9ede",
                    "{" +
                            "          \"color\": \"0x0078ff\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", true, true));
            // entertainment and the entries after it keep false, false, so on TW they differ from
            // one another only in id, display name and color text.
            category.add(create("entertainment",
                    "\u5a1b\u6a02",
                    "{" +
                            "          \"color\": \"0xf70d5c\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            category.add(create("sports",
                            "\u904b\u52d5",
                            "{" +
                                    "          \"color\": \"0xff8b12\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // lions is TW-only; no id in the HK branch matches it.
            category.add(create("lions",
                            "\u7d71\u4e00\u7345",
                            "{" +
                                    "          \"color\": \"0x09AD72\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // politics and finance are built with the same color text, so on TW these two entries
            // differ in theme only by id and display name.
            category.add(create("politics",
                            "\u653f\u6cbb",
                            "{" +
                                    "          \"color\": \"0x30d3b6\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // finance reappears in the HK branch with the same display name string and the same
            // color text.
            category.add(create("finance",
                            "\u8ca1\u7d93",
                            "{" +
                                    "          \"color\": \"0x30d3b6\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // society has a color text that no other default uses in either region.
            category.add(create("society",
                    "\u793e\u6703",
                    "{" +
                            "          \"color\": \"0xffc700\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            // international is also added in the HK branch with the same display name string and
            // color text, so both regions produce matching themes for this id.
            category.add(create("international",
                    "\u570b\u969b",
                    "{" +
                            "          \"color\": \"0x0078ff\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            // TW uses the id technology here while HK uses tech, so code that looks a category up
            // by id must handle the two regions separately.
            category.add(create("technology",
                    "\u79d1\u6280",
                    "{" +
                            "          \"color\": \"0xff7b12\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            // life, travel and house share one color text on TW.
            category.add(create("life",
                            "\u751f\u6d3b",
                            "{" +
                                    "          \"color\": \"0x99846d\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // health's color text is not shared with any other TW entry.
            category.add(create("health",
                            "\u5065\u5eb7",
                            "{" +
                                    "          \"color\": \"0x00b074\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // gourmet and autos share one color text on TW, and gourmet keeps that color in the HK
            // branch too.
            category.add(create("gourmet",
                            "\u7f8e\u98df",
                            "{" +
                                    "          \"color\": \"0xff4d52\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // travel has the same display name string and color text in the HK branch.
            category.add(create("travel",
                    "\u65c5\u904a",
                    "{" +
                            "          \"color\": \"0x99846d\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            // movies reuses the entertainment color text. Ids stay distinct within the TW list, so
            // no two TW entries share an id.
            category.add(create("movies",
                            "\u96fb\u5f71",
                            "{" +
                                    "          \"color\": \"0xf70d5c\"," +
                                    "          \"navigationBarColorList\": [" +
                                    "\"0xa956f8\"," +
                                    "\"0x8300ff\"" +
                                    "          ]" +
                                    "        }", false, false));
            // style keeps the same color text in both regions, though its display name differs.
            category.add(create("style",
                    "\u6642\u5c1a",
                    "{" +
                            "          \"color\": \"0xfa0029\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            category.add(create("autos",
                    "\u6c7d\u6a5f\u8eca",
                    "{" +
                            "          \"color\": \"0xff4d52\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            // house is the last TW entry, at index 17, giving 18 entries in all.
            category.add(create("house",
                    "\u623f\u5730\u7522",
                    "{" +
                            "          \"color\": \"0x99846d\"," +
                            "          \"navigationBarColorList\": [" +
                            "\"0xa956f8\"," +
                            "\"0x8300ff\"" +
                            "          ]" +
                            "        }", false, false));
            } else if (HomerunApplication.isHK()) {
                // The HK list also starts with cardhome, but with its own color text, so the same
                // id carries a different theme in each region.
                category.add(create("cardhome",
                                "\u6bcf\u65e5\u60c5\u5831",
                                "{" +
                                        "          \"color\": \"0x00ada9\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                // rolling comes before topstories in HK, so HK topstories lands at index 2 rather
                // than at index 1 as on TW.
                category.add(create("rolling",
                                "\u5373\u6642",
                                "{" +
                                        "          \"color\": \"0x145aff\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                // HK topstories passes isFixed false but isEntry true, unlike TW where both are
                // true. It is the only HK entry with either flag set.
                category.add(create("topstories",
                        "\u7126\u9ede",
                        "{" +
                                "          \"color\": \"0x0078ff\"," +
                                "          \"navigationBarColorList\": [" +
                                "\"0xa956f8\"," +
                                "\"0x8300ff\"" +
                                "          ]" +
                                "        }", false, true));

                // hk_news and rolling share one color text.
                category.add(create("hk_news",
                                "\u6e2f\u805e",
                                "{" +
                                        "          \"color\": \"0x145aff\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                category.add(create("international",
                                "\u570b\u969b",
                                "{" +
                                        "          \"color\": \"0x0078ff\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                category.add(create("finance",
                        "\u8ca1\u7d93",
                        "{" +
                                "          \"color\": \"0x30d3b6\"," +
                                "          \"navigationBarColorList\": [" +
                                "\"0xa956f8\"," +
                                "\"0x8300ff\"" +
                                "          ]" +
                                "        }", false, false));

                // entertainment matches its TW entry in id, display name string and color text.
                category.add(create("entertainment",
                        "\u5a1b\u6a02",
                        "{" +
                                "          \"color\": \"0xf70d5c\"," +
                                "          \"navigationBarColorList\": [" +
                                "\"0xa956f8\"," +
                                "\"0x8300ff\"" +
                                "          ]" +
                                "        }", false, false));

                // sports keeps the TW id and color text but has its own display name string here.
                category.add(create("sports",
                        "\u9ad4\u80b2",
                        "{" +
                                "          \"color\": \"0xff8b12\"," +
                                "          \"navigationBarColorList\": [" +
                                "\"0xa956f8\"," +
                                "\"0x8300ff\"" +
                                "          ]" +
                                "        }", false, false));

                // tech and style use plain ASCII display names in HK, while the TW entries for
                // technology and style use escaped text.
                category.add(create("tech",
                                "Tech",
                                "{" +
                                        "          \"color\": \"0xff7b12\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                category.add(create("style",
                                "Style",
                                "{" +
                                        "          \"color\": \"0xfa0029\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                // gourmet keeps the TW id and color text but uses a different display name string.
                category.add(create("gourmet",
                        "\u98f2\u98df",
                        "{" +
                                "          \"color\": \"0xff4d52\"," +
                                "          \"navigationBarColorList\": [" +
                                "\"0xa956f8\"," +
                                "\"0x8300ff\"" +
                                "          ]" +
                                "        }", false, false));

                category.add(create("travel",
                                "\u65c5\u904a",
                                "{" +
                                        "          \"color\": \"0x99846d\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                // hot and videos are HK-only ids.
                category.add(create("hot",
                                "\u6f6e\u6587",
                                "{" +
                                        "          \"color\": \"0xf80e5d\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));

                // videos is the last HK entry, at index 13, giving 14 entries in all.
                category.add(create("videos",
                                "\u8996\u50cf",
                                "{" +
                                        "          \"color\": \"0x93038a\"," +
                                        "          \"navigationBarColorList\": [" +
                                        "\"0xa956f8\"," +
                                        "\"0x8300ff\"" +
                                        "          ]" +
                                        "        }", false, false));
            }
    }
}
