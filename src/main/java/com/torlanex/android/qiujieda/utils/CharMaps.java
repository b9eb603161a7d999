/*
 * Builds five string-to-string lookup tables for normalising text. They turn full-width and
 * variant letters, digits and some other characters into ASCII or spaces, and punctuation and unit
 * signs into ASCII forms. They also turn math symbols into LaTeX-style commands, turn those
 * commands back into symbols, and rewrite a few slashed unit spellings. The constructor calls
 * mapPrepare, which creates all five maps and then fills each one through its own generator. No
 * method here reads the tables, so callers apply them through the public fields.
 */
package com.torlanex.android.qiujieda.utils;

import java.util.HashMap;

/**
 * Each instance builds its own copies of every table in the constructor, so each new CharMaps
 * repeats the whole fill.
 */
public class CharMaps{
    public HashMap<String,String> map1;    //全角——>半角，特殊英文字符——>英文字符
    public HashMap<String,String> map2;    //特殊符号-->英文符号
    public HashMap<String,String> map3;    //文字-->编辑器
    public HashMap<String,String> map4;    //编辑器-->文字
    public HashMap<String,String> map5;    //三个常见问题的修正

    /**
     * The maps must exist before the generators run, because those call put with no null check.
     * Calling this again swaps in five new maps, and a caller still holding an old one keeps the
     * old table.
     */
    public void mapPrepare() {
        map1 = new HashMap<>();
        map2 = new HashMap<>();
        map3 = new HashMap<>();
        map4 = new HashMap<>();
        map5 = new HashMap<>();

        // Each generator writes only to its own map, so these five calls could run in any order.
        // Running one again later re-puts the same pairs.
        map1Gernerate();
        map2Gernerate();
        map3Gernerate();
        map4Gernerate();
        map5Gernerate();
    }
//全角字符-->半角字符
    public void map1Gernerate() {
        //全角数字-->半角数字
        map1.put("０","0");map1.put("１","1");map1.put("２","2");map1.put("３","3");
        // Every key and value in map1 is a single character, so replacing character by character
        // through this table keeps the text length.
        map1.put("４","4");map1.put("５","5");map1.put("６","6");map1.put("７","7");
        map1.put("８","8");map1.put("９","9");

        //全角小写字母-->半角小写字母
        map1.put("ａ","a");map1.put("ｂ","b");map1.put("ｃ","c");map1.put("ｄ","d");map1.put("ｅ","e");
        map1.put("ｆ","f");map1.put("ｇ","g");map1.put("ｈ","h");map1.put("ｉ","i");map1.put("ｊ","j");
        map1.put("ｋ","k");map1.put("ｌ","l");map1.put("ｍ","m");map1.put("ｎ","n");map1.put("ｏ","o");
        map1.put("ｐ","p");map1.put("ｑ","q");map1.put("ｒ","r");map1.put("ｓ","s");map1.put("ｔ","t");
        map1.put("ｕ","u");map1.put("ｖ","v");map1.put("ｗ","w");map1.put("ｘ","x");map1.put("ｙ","y");
        map1.put("ｚ","z");

        //全角大写字母——>半角大写字母
        map1.put("Ａ","A");map1.put("Ｂ","B");map1.put("Ｃ","C");map1.put("Ｄ","D");map1.put("Ｅ","E");
        map1.put("Ｆ","F");map1.put("Ｇ","G");map1.put("Ｈ","H");map1.put("Ｉ","I");map1.put("Ｊ","J");
        map1.put("Ｋ","K");map1.put("Ｌ","L");map1.put("Ｍ","M");map1.put("Ｎ","N");map1.put("Ｏ","O");
        map1.put("Ｐ","P");map1.put("Ｑ","Q");map1.put("Ｒ","R");map1.put("Ｓ","S");map1.put("Ｔ","T");
        map1.put("Ｕ","U");map1.put("Ｖ","V");map1.put("Ｗ","W");map1.put("Ｘ","X");map1.put("Ｙ","Y");
        map1.put("Ｚ","Z");

        //特殊英文——>半角英文
        map1.put("ℓ","l");map1.put("\u0443","y");map1.put("\u0430","a");map1.put("\u03c5","v");
        //制表符及私用区字符——>空格
        map1.put("\t"," ");map1.put("\ue00a"," ");map1.put("\ue004"," ");map1.put("\ue003"," ");
        map1.put("\uef05"," ");map1.put("\ue00b"," ");map1.put("\uf028"," ");map1.put("\uef05"," ");map1.put("\ue52f"," ");
        map1.put("\uf062"," ");map1.put("\u03bd","v");map1.put("\uf061"," ");
    }
//符号——>半角字符
    public void map2Gernerate() {
        // The key is two apostrophes, so a lookup of one character at a time cannot reach it. A
        // doubled apostrophe becomes one double quote.
        map2.put("''", "\"");
        map2.put("／", "/");map2.put("；", ";"); map2.put("｛", "{");  map2.put("｝", "}");  map2.put("∕", "/");
        map2.put("｜", "|");  map2.put("\ufe57", "!");  map2.put("！", "!");  map2.put("﹣", "-");  map2.put("－", "-");
        // Some entries, like "'" here and the double quote further down, map to themselves, so a
        // lookup succeeds but the text stays the same.
        map2.put("′", "'");map2.put("″", "\"");  map2.put("'", "'");map2.put("，", ",");map2.put("．", ".");
        map2.put("。", ".");map2.put("［", "["); map2.put("］", "]");  map2.put("？","?");
        // 中文引号表
        map2.put("“", "\"");map2.put("”", "\"");map2.put("：", ":");map2.put("（", "(");map2.put("）", ")");
        // "﹑" maps to "、", which itself maps to "," further down. One pass therefore leaves "、",
        // and only a second pass through map2 reaches ",".
        map2.put("’", "'");map2.put("【", "[");map2.put("】", "]");map2.put("﹑", "、");map2.put("‘", "'");
        map2.put("﹙", "(");map2.put("﹚", ")");map2.put("〔", "(");map2.put("〕", ")");map2.put("︳", "|");
        map2.put("﹕", ":");map2.put("─", "-");map2.put("ˊ", "'");map2.put("‵", "'");map2.put("〞", "\"" );
        map2.put("\"", "\"" );map2.put("‐", "-");map2.put("−", "-");map2.put("、", ",");
        //单位符号
        map2.put("℃","°C");map2.put("㎡","m^2");map2.put("㎜","mm");map2.put("㎏", "kg");map2.put("\u2489","2.");
        map2.put("\u248a","3.");map2.put("℉","°F");
        map2.put("﹢","+");map2.put("＋","+");map2.put("＞", ">");map2.put("＜", "<");
        // "㎜" and "㎏" were already put above with the same values, so these puts change nothing.
        map2.put("＝", "=");map2.put("㎜","mm");map2.put("㎏","kg");map2.put("㏒","log");
        map2.put("＇", "'");map2.put("＂", "\"");

        // Superscript digits become caret exponents, so "x²" reads as "x^2", in the same form as
        // the "m^2" given for "㎡".
        map2.put("²", "^2");map2.put("³", "^3");map2.put("＾","^");

    }

//文字——>编辑器
    public void map3Gernerate() {
        //文字——>编辑器：希腊字母（小写）
        map3.put("Ø", "\\varnothing ");map3.put("θ", "\\theta ");map3.put("α", "\\alpha ");map3.put("β", "\\beta ");
        // Most values end in a space so the next text does not join the command name. For example,
        // "θ2" becomes "\theta 2", not "\theta2".
        map3.put("γ", "\\gamma ");  map3.put("π", "\\pi ");

        //文字——>编辑器：常用数学符号
        map3.put("∞", "\\infty ");  map3.put("△", "\\Delta ");   map3.put("\u0394", "\\Delta ");  map3.put("⊙", "\\odot ");
        map3.put("∠", "\\angle ");    map3.put("±", "\\pm ");  map3.put("∓", "\\mp ");  map3.put("∀", "\\forall ");
        map3.put("∃", "\\exists ");    map3.put("\u00b7", "\\cdot ");  map3.put("×", "\\times ");  map3.put("÷", "\\div ");
        map3.put("∧", "\\wedge ");    map3.put("∨", "\\vee ");  map3.put("≥", "\\ge ");  map3.put("≤", "\\le ");
        map3.put("≠", "\\ne ");   map3.put("≈", "\\approx ");    map3.put("⊥", "\\bot ");
        // "‖" further down maps to the same "//", and map4 turns "//" back into "∥".
        map3.put("∥", "//");     //故意设置为两条斜杠
        // "～", "~" and "∽" all give "\backsim ", and map4 sends that command back to "∽". So "～"
        // comes back as "∽" after a round trip.
        map3.put("～", "\\backsim "); map3.put("~", "\\backsim ");  map3.put("∽", "\\backsim ");  map3.put("≌", "\\cong ");

        //文字——>编辑器：集合
        map3.put("⇔", "\\Leftrightarrow ");  map3.put("⇐", "\\Leftarrow ");  map3.put("⇒", "\\Rightarrow ");
        map3.put("→", "\\to ");  map3.put("←", "\\leftarrow ");
        map3.put("∪", "\\cup ");    map3.put("∩", "\\cap ");  map3.put("∈", "\\in ");
        map3.put("⊆", "\\subseteq ");    map3.put("⊇", "\\supseteq ");  map3.put("…", "\\cdots ");
        //其他
        map3.put("∵", "\\because ");   map3.put("∴", "\\therefore ");
        //序号
        map3.put("①", "\\textcircled{1}");map3.put("②", "\\textcircled{2}");map3.put("③", "\\textcircled{3}");
        // The circled-number values have no trailing space and end at the closing brace.
        map3.put("④", "\\textcircled{4}");map3.put("⑤", "\\textcircled{5}");map3.put("⑥", "\\textcircled{6}");
        map3.put("⑦", "\\textcircled{7}");map3.put("⑧", "\\textcircled{8}");map3.put("⑨", "\\textcircled{9}");
        map3.put("⑩", "\\textcircled{10}");

        // "π" and "▱" are put again below with the same values, and repeated puts of the same pair
        // leave a single entry.
        map3.put("●","\\cdot ");map3.put("•","\\cdot "); map3.put("\u0398","\\theta ");map3.put("π", "\\pi ");map3.put("⊕","\\oplus ");
        map3.put("\u03a8","\\psi ");map3.put("ψ", "\\psi ");map3.put("φ", "\\varphi ");map3.put("\u03a6","\\varphi ");
        map3.put("▱","\\parallelogram ");map3.put("λ","\\lambda ");map3.put("☆","\\bigstar ");map3.put("□","\\square ");
        map3.put("≡","\\equiv ");
        // An upper-case Roman numeral becomes a counter assignment followed by \Roman of the
        // counter named fofo. map4 reverses each one only by exact match of the whole string.
        map3.put("Ⅰ","\\setcounter{fofo}{1}\\Roman{fofo}");map3.put("Ⅱ","\\setcounter{fofo}{2}\\Roman{fofo}");
        map3.put("Ⅲ","\\setcounter{fofo}{3}\\Roman{fofo}");map3.put("Ⅳ","\\setcounter{fofo}{4}\\Roman{fofo}");
        map3.put("Ⅴ","\\setcounter{fofo}{5}\\Roman{fofo}");map3.put("Ⅵ","\\setcounter{fofo}{6}\\Roman{fofo}");
        // The key "ⅲ " includes a trailing space, so only "ⅲ" followed by a space matches it. map4
        // gives back "ⅲ " with that space.
        map3.put("ⅰ","\\romannumeral 1");map3.put("ⅱ","\\romannumeral 2");map3.put("ⅲ ","\\romannumeral 3");
        map3.put("ⅳ","\\romannumeral 4");map3.put("ⅴ","\\romannumeral 5");map3.put("ⅵ","\\romannumeral 6");
        map3.put("▱","\\parallelogram ");map3.put("☉","\\odot ");map3.put("ρ","\\rho ");map3.put("★","\\bigstar ");
        // "‘" is also a key in map2, where it maps to "'". The result for that character depends
        // on which table a caller applies first.
        map3.put("‘","\\prime ");map3.put("\u25a0","\\square ");map3.put("﹦","=");map3.put("※","*"); map3.put("⊗","\\otimes ");
        map3.put("≧","\\ge ");map3.put("┅","\\cdots ");map3.put("⋅","\\cdot ");map3.put("┉","\\cdots ");map3.put("π", "\\pi "); map3.put("\u043b", "\\pi ");
        map3.put("‖","//");map3.put("\u0251", "\\alpha "); map3.put("\ufe52","\\cdot "); map3.put("┴","\\bot ");
        map3.put("ω","\\omega ");map3.put("\u03a9","\\Omega ");map3.put("η","\\eta ");map3.put("ε","\\varepsilon "); map3.put("\u03bc","\\mu ");
        map3.put("↑","\\uparrow ");map3.put("↓","\\downarrow "); map3.put("Ώ","\\Omega ");
        // The value for "˚" holds the plain words leftBraces and rightBraces around "\circ ", not
        // brace characters.
        map3.put("▭","\\parallelogram ");map3.put("˚","^leftBraces\\circ rightBraces");map3.put("\u0424","\\varphi ");map3.put("═","\\to ");
        map3.put("\u0387","\\cdot ");map3.put("ξ","\\surd ");map3.put("σ","\\sigma ");map3.put("¬","\\neg ");map3.put("┐","\\neg "); map3.put("∝", "\\propto ");
        map3.put("≪", "\\ll ");map3.put("∉", "\\notin ");map3.put("⊖", "\\ominus ");map3.put("ϖ", "\\varpi ");map3.put("ϕ", "\\varphi ");
        map3.put("\u041f", "\\pi ");
        map3.put("∅", "\\varnothing ");
        map3.put("⇌","\\autorightleftharpoons{}{}");
        map3.put("⊄", "\\notin "); map3.put("δ","\\delta ");
        map3.put("‰","\\permil ");
        map3.put("\u2219","\\cdot ");
        // "<<" and ">>" are two-character keys, so only the pair matches. map4 sends "\ll " back
        // to "<<", not to "≪".
        map3.put("<<","\\ll ");
        map3.put(">>","\\gg ");
        map3.put("\u039f","\\odot "); map3.put("〇","\\odot ");
    }

    //编辑器——>文字
    public void map4Gernerate() {
        //编辑器——>文字：希腊字母（小写）
        map4.put("\\varnothing ", "Ø");map4.put("\\theta ", "θ");map4.put("\\alpha ", "α");map4.put("\\beta ", "β");
        // Keys are the exact command strings map3 produces, trailing space included. A command
        // with no space after it, such as "\theta" at the very end of a string, is not a key.
        map4.put("\\gamma ", "γ"); map4.put("\\pi ", "π");

        //编辑器——>文字：常用数学符号
        map4.put("\\infty ", "∞");  map4.put("\\Delta ", "△");  map4.put("\\odot ", "⊙");
        map4.put("\\angle ", "∠");    map4.put("\\pm ", "±");  map4.put("\\mp ", "∓");  map4.put("\\forall ", "∀");
        map4.put("\\exists ", "∃");    map4.put("\\cdot ", "\u00b7");  map4.put("\\times ", "×");  map4.put("\\div ", "÷");
        map4.put("\\wedge ", "∧");    map4.put("\\vee ", "∨");  map4.put("\\ge ", "≥");  map4.put("\\le ", "≤");
        map4.put("\\ne ", "≠");   map4.put("\\approx ", "≈");    map4.put("\\bot ", "⊥");
        // A literal "//" looked up in this table also becomes "∥", whether or not it came from
        // map3.
        map4.put("//", "∥");
        map4.put("\\backsim ", "∽");  map4.put("\\cong ", "≌");

        //编辑器——>文字：集合
        map4.put("\\Leftrightarrow ", "⇔");  map4.put("\\Leftarrow ", "⇐");  map4.put("\\Rightarrow ", "⇒");
        map4.put("\\to ", "→");  map4.put("\\leftarrow ", "←");
        map4.put("\\cup ", "∪");    map4.put("\\cap ", "∩");  map4.put("\\in ", "∈");
        map4.put("\\subseteq ", "⊆");    map4.put("\\supseteq ", "⊇");  map4.put("\\cdots ", "…");
        //其他
        map4.put("\\because ", "∵");   map4.put("\\therefore ", "∴");
        //序号
        map4.put("\\textcircled{1}", "①");map4.put("\\textcircled{2}", "②");map4.put("\\textcircled{3}", "③");
        map4.put("\\textcircled{4}", "④");map4.put("\\textcircled{5}", "⑤");map4.put("\\textcircled{6}", "⑥");
        map4.put("\\textcircled{7}", "⑦");map4.put("\\textcircled{8}", "⑧");map4.put("\\textcircled{9}", "⑨");
        map4.put("\\textcircled{10}", "⑩");
        map4.put("\\oplus ","⊕");
        map4.put("\\psi ","ψ");map4.put("\\varphi ","φ");  map4.put("\\parallelogram ","▱");
        map4.put("\\lambda ","λ");map4.put("\\bigstar ","☆");map4.put("\\square ","□");
        map4.put("\\equiv ","≡");

        // Each key is the full counter string from map3, so "Ⅲ" survives a round trip unchanged.
        map4.put("\\setcounter{fofo}{1}\\Roman{fofo}","Ⅰ");
        map4.put("\\setcounter{fofo}{2}\\Roman{fofo}","Ⅱ");
        map4.put("\\setcounter{fofo}{3}\\Roman{fofo}","Ⅲ");
        map4.put("\\setcounter{fofo}{4}\\Roman{fofo}","Ⅳ");
        map4.put("\\setcounter{fofo}{5}\\Roman{fofo}","Ⅴ");
        map4.put("\\setcounter{fofo}{6}\\Roman{fofo}","Ⅵ");
        map4.put("\\romannumeral 1","ⅰ");map4.put("\\romannumeral 2","ⅱ");map4.put("\\romannumeral 3","ⅲ ");
        map4.put("\\romannumeral 4","ⅳ");map4.put("\\romannumeral 5","ⅴ");map4.put("\\romannumeral 6","ⅵ");

        map4.put("\\rho ","ρ");
        // "\bigstar " was put above with "☆", and this later put replaces it. The reverse of both
        // "☆" and "★" is therefore "★".
        map4.put("\\bigstar ","★");
        map4.put("\\otimes ","⊗");  map4.put("\\omega ","ω");  map4.put("\\Omega ","\u03a9");
        map4.put("\\eta ","η");map4.put("\\varepsilon ","ε");map4.put("\\mu ","\u03bc");
        map4.put("\\uparrow ","↑");map4.put("\\downarrow ","↓");map4.put("\\surd ","ξ");
        map4.put("\\sigma ","σ"); map4.put("\\neg ","¬");  map4.put("\\propto ","∝");
        map4.put("\\notin ", "∉"); map4.put("\\ominus ","⊖");
        map4.put("\\varpi ", "ϖ"); map4.put("\\autorightleftharpoons{}{}","⇌");
        map4.put("\\delta ", "δ");
        map4.put("\\permil ", "‰");
        map4.put("\\ll ", "<<");
        map4.put("\\gg ", ">>");
    }

    public void map5Gernerate(){
        map5.put("m/s", "m\uff0fs"); map5.put("km/s", "km\uff0fs"); map5.put("km/h", "km\uff0fh");    //单位的斜杠处理
    }

    //================声明===================
    public CharMaps () {this.mapPrepare();
    }
}
