/*
 * Converts a line of mixed Chinese and plain math notation into a string in which the math runs
 * are wrapped in $...$ LaTeX. process sends the first array element through inputTextAdj. That
 * method splits it at spaces and rewrites each token through a fixed series of regex passes:
 * primes, degrees, roots, sub- and superscripts, function names, fractions and punctuation. It
 * then cuts each token into text and math pieces and appends them to vecLatex; the other elements
 * are appended after unescaping. Each rewritten piece is wrapped in 【】 so later patterns treat it
 * as one bracketed operand, and those markers are removed only after the colon pass.
 */
package com.torlanex.android.qiujieda.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LatexProcess {
	/**
	 * Supplies map1 to map5, which mapConvert applies at fixed points in inputTextAdj.
	 */
	private CharMaps charMaps = new CharMaps();
	/**
	 * Compiled once by patternParpare; the block patterns nest bracket groups a fixed number of
	 * levels deep, since Java regex has no recursion.
	 */
	private Pattern patternAlphaDoublePrime, patternNumberDoublePrime,
			patternAlphaPrime, patternNumberPrime, patternCirc, patternSqrt,
			patternSubscript, patternSupscript, patternFrac, patternDot,
			patternColon, patternExclamatory, patternComma, patternParan,
			patternTrigonometric, notChinesePattern;
	
	/**
	 * Shared by every rewrite loop and by isChinese, which overwrites it, so isChinese is only
	 * called while no pass is iterating.
	 */
	private Matcher matcher;
	/**
	 * Holds the first input element while inputTextAdj rewrites it, then serves process as the
	 * buffer for the joined result.
	 */
	private String latex;
	/**
	 * Extra single characters accepted wherever a lone letter is accepted as an operand before ”,
	 * ’, °, √, _, ^, / and !.
	 */
	private static String specialChar = "Øθαβγπ∞△⊙①②③④⑤⑥⑦⑧⑨⑩ψφ☆□ⅠⅡⅢⅣⅤⅥⅰⅱⅲⅳⅴⅵρ★ωΩηεμξσϖδ";
	/**
	 * Output pieces for one process call, in order; process joins them and then clears the vector.
	 */
	private Vector<String> vecLatex = new Vector<String>();
	/**
	 * Text and math pieces of the current token before bracket and comma handling; emptied after
	 * each token.
	 */
	private Vector<String> vecLatexTmp = new Vector<String>();
	private Iterator<Map.Entry<String, String>> itr;

	public LatexProcess() {
		patternParpare();
	}

	/**
	 * Reads strArrayIn[0], so the array needs at least one element. Elements after the first are
	 * appended as they are, apart from unescaping \%23 to \%26, and null ones are dropped. Returns
	 * null when no piece was produced, e.g. for {" "}, whose only token list is empty; {""} yields
	 * one empty piece and returns "".
	 */
	public String process(String[] strArrayIn) {
		latex = strArrayIn[0];
		inputTextAdj();

		// Reset here because the first element's result already sits in vecLatex.
		latex = "";
		if (strArrayIn.length > 1) {
			for (int i = 1; i < strArrayIn.length; i++) {
				if (strArrayIn[i] != null)
					vecLatex.add((strArrayIn[i]).replace("\\%23", "#")
							.replace("\\%24", "$").replace("\\%25", "%")
							.replace("\\%26", "&"));
			}
		}

		String str;
		if (vecLatex.size() == 0)
			str = null;
		else {
			for (int i = 0; i < vecLatex.size(); i++)
				latex += vecLatex.get(i);
			// When nothing was added, both vectors are already empty, so skipping clear is
			// harmless.
			clear();

			str = latex;
		}

		return str;
	}

	public void clear() {
		vecLatex.clear();
		vecLatexTmp.clear();
	}

	/**
	 * Each pass restarts its matcher on the changed string after every replacement until nothing
	 * matches, and each pass depends on the output of earlier ones, so the order of passes must be
	 * kept.
	 */
	private void inputTextAdj() {
		String[] tmpArray;

		if (latex != null) {
			// Input dollars are removed so they cannot clash with the $ delimiters added below.
			latex = latex.replace("$", "");
			latex = mapConvert(latex, charMaps.map1);

			// Spaces are dropped here; tokens are rejoined without them, and adjacent math spans
			// are merged at the end of the loop.
			tmpArray = latex.split(" ");
			if (tmpArray.length != 0) {
				for (int j, i = 0; i < tmpArray.length; i++) {
					tmpArray[i] = mapConvert(tmpArray[i], charMaps.map2);
					tmpArray[i] = mapConvert(tmpArray[i], charMaps.map3);
					tmpArray[i] = mapConvert(tmpArray[i], charMaps.map4);

					// Both spellings of a double prime end up as ”, so one pattern handles them
					// and the single-prime pass never sees them as two primes.
					tmpArray[i] = tmpArray[i].replace("''", "\"");
					tmpArray[i] = tmpArray[i].replace("\"", "”");

					matcher = patternAlphaDoublePrime.matcher(tmpArray[i]);
					// The replacement writes an ASCII quote the pattern does not match, which ends
					// the loop; e.g. x” becomes 【{x}"】.
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【" + "{" + matcher.group(1) + "}\"】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternAlphaDoublePrime.matcher(tmpArray[i]);
					}

					// e.g. 12” becomes 【{12}"】.
					matcher = patternNumberDoublePrime.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【" + "{" + matcher.group(1) + "}\"】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternNumberDoublePrime
								.matcher(tmpArray[i]);
					}

					// Done only after the double-prime passes, so their ASCII " output is
					// untouched; the ASCII ' written below ends the following loops.
					tmpArray[i] = tmpArray[i].replace("'", "’");

					matcher = patternAlphaPrime.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【" + "{" + matcher.group(1) + "}'】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternAlphaPrime.matcher(tmpArray[i]);
					}

					matcher = patternNumberPrime.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【" + "{" + matcher.group(1) + "}'】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternNumberPrime.matcher(tmpArray[i]);
					}

					// Accepts signed decimals, e.g. -30.5° becomes 【{{-30.5}^{\circ }}】.
					matcher = patternCirc.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【{{" + matcher.group(1)
								+ "}^{\\circ }}】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternCirc.matcher(tmpArray[i]);
					}

					// Group 2 holds a single operand and group 3 the contents of the outermost
					// bracket; the first non-null one is used, so √(a+b) gives 【\sqrt{a+b}】
					// without the brackets.
					matcher = patternSqrt.matcher(tmpArray[i]);
					while (matcher.find()) {
						j = 2;
						while (matcher.group(j) == null)
							j++;
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【\\sqrt{" + matcher.group(j) + "}】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternSqrt.matcher(tmpArray[i]);
					}

					// Group 1 is the base with its brackets kept, and groups from 10 on hold the
					// subscript without brackets; e.g. (a+b)_i gives 【{{(a+b)}_{i}}】.
					matcher = patternSubscript.matcher(tmpArray[i]);
					while (matcher.find()) {
						j = 10;
						while (matcher.group(j) == null)
							j++;
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【{{" + matcher.group(1) + "}_{"
								+ matcher.group(j) + "}}】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternSubscript.matcher(tmpArray[i]);
					}

					// Runs after the root pass, so √x^2 has become 【\sqrt{x}】^2, and that whole
					// marked block is taken as the base.
					matcher = patternSupscript.matcher(tmpArray[i]);
					while (matcher.find()) {
						j = 10;
						while (matcher.group(j) == null)
							j++;
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【{{" + matcher.group(1) + "}^{"
								+ matcher.group(j) + "}}】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternSupscript.matcher(tmpArray[i]);
					}

					// The lookbehind stops a name already preceded by a backslash or by arc from
					// matching again, which ends the loop; output is lower-cased, so SIN gives
					// \sin followed by a space.
					matcher = patternTrigonometric.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【\\" + matcher.group().toLowerCase()
								+ " 】"
								+ tmpArray[i].substring(matcher.end(),
										tmpArray[i].length());
						matcher = patternTrigonometric.matcher(tmpArray[i]);
					}

					// The sub- and superscript passes take a lone letter as base, so sin^2 has
					// already become si【{{n}^{2}}】; these replacements rebuild it as 【{{\sin
					// }^{2}}】. The arc forms come first because each contains a shorter form, e.g.
					// arcsi【{{n} contains si【{{n}.
					tmpArray[i] = tmpArray[i]
							.replace("arcsi【{{n}", "【{{\\arcsin }");
					tmpArray[i] = tmpArray[i]
							.replace("ARCSI【{{N}", "【{{\\arcsin }");
					tmpArray[i] = tmpArray[i]
							.replace("Arcsi【{{n}", "【{{\\arcsin }");
					tmpArray[i] = tmpArray[i]
							.replace("arcco【{{s}", "【{{\\arccos }");
					tmpArray[i] = tmpArray[i]
							.replace("ARCCO【{{S}", "【{{\\arccos }");
					tmpArray[i] = tmpArray[i]
							.replace("Arcco【{{s}", "【{{\\arccos }");
					tmpArray[i] = tmpArray[i]
							.replace("arcta【{{n}", "【{{\\arctan }");
					tmpArray[i] = tmpArray[i]
							.replace("ARCTA【{{N}", "【{{\\arctan }");
					tmpArray[i] = tmpArray[i]
							.replace("Arcta【{{n}", "【{{\\arctan }");
					tmpArray[i] = tmpArray[i]
							.replace("arcco【{{t}", "【{{\\arccot }");
					tmpArray[i] = tmpArray[i]
							.replace("ARCCO【{{T}", "【{{\\arccot }");
					tmpArray[i] = tmpArray[i]
							.replace("Arcco【{{t}", "【{{\\arccot }");
					tmpArray[i] = tmpArray[i].replace("si【{{n}", "【{{\\sin }");
					tmpArray[i] = tmpArray[i].replace("SI【{{N}", "【{{\\sin }");
					tmpArray[i] = tmpArray[i].replace("Si【{{n}", "【{{\\sin }");
					tmpArray[i] = tmpArray[i].replace("co【{{s}", "【{{\\cos }");
					tmpArray[i] = tmpArray[i].replace("CO【{{S}", "【{{\\cos }");
					tmpArray[i] = tmpArray[i].replace("Co【{{s}", "【{{\\cos }");
					tmpArray[i] = tmpArray[i].replace("ta【{{n}", "【{{\\tan }");
					tmpArray[i] = tmpArray[i].replace("TA【{{N}", "【{{\\tan }");
					tmpArray[i] = tmpArray[i].replace("Ta【{{n}", "【{{\\tan }");
					tmpArray[i] = tmpArray[i].replace("co【{{t}", "【{{\\cot }");
					tmpArray[i] = tmpArray[i].replace("CO【{{T}", "【{{\\cot }");
					tmpArray[i] = tmpArray[i].replace("Co【{{t}", "【{{\\cot }");

					// patternFrac runs on the map5-converted text, and mapConvertReverse turns
					// those replacements back afterwards.
					tmpArray[i] = mapConvert(tmpArray[i], charMaps.map5);
					matcher = patternFrac.matcher(tmpArray[i]);
					while (matcher.find()) {
						// j searches the numerator groups from 2 and n the denominator groups from
						// 18; e.g. (a+1)/2 gives 【\frac{a+1}{2}】.
						j = 2;
						while (matcher.group(j) == null)
							j++;
						int n = 18;
						while (matcher.group(n) == null)
							n++;
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ "【\\frac{" + matcher.group(j) + "}{"
								+ matcher.group(n) + "}】"
								+ tmpArray[i].substring(matcher.end(), tmpArray[i].length());
						matcher = patternFrac.matcher(tmpArray[i]);
					}
					tmpArray[i] = mapConvertReverse(tmpArray[i], charMaps.map5);

					// Every dot becomes ．, then a dot between digits is restored, so 3.14 keeps
					// its decimal point while other dots count as text for isChinese.
					tmpArray[i] = tmpArray[i].replace(".", "．");
					matcher = patternDot.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ matcher.group().replace("．", ".")
								+ tmpArray[i].substring(matcher.end(), tmpArray[i].length());
						matcher = patternDot.matcher(tmpArray[i]);
					}

					// Restored only between operands such as letters, numbers, } or 【, e.g. a:b.
					// This runs before the markers are removed so that a converted piece still
					// counts as an operand.
					tmpArray[i] = tmpArray[i].replace(":", "：");
					matcher = patternColon.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ matcher.group().replace("：", ":")
								+ tmpArray[i].substring(matcher.end(), tmpArray[i].length());
						matcher = patternColon.matcher(tmpArray[i]);
					}

					tmpArray[i] = tmpArray[i].replace("【", "").replace("】", "");

					// A ! after a digit, letter or special character stays ASCII, as in n!; any
					// other becomes ！ and counts as text.
					tmpArray[i] = tmpArray[i].replace("!", "！");

					matcher = patternExclamatory.matcher(tmpArray[i]);
					while (matcher.find()) {
						tmpArray[i] = tmpArray[i].substring(0, matcher.start())
								+ matcher.group(1)
								+ "!"
								+ tmpArray[i].substring(matcher.end(), tmpArray[i].length());
						matcher = patternExclamatory.matcher(tmpArray[i]);
					}

					// extract Chinese and mathematics
					String latexTmp = "";
					// Splits the token into alternating runs by isChinese, keeping text runs bare
					// and wrapping math runs in $; e.g. 解x+1得 gives 解, $x+1$ and 得.
					EnumState enumState = EnumState.initial;
					for (j = 0; j < tmpArray[i].length(); j++) {
						if (isChinese(tmpArray[i].charAt(j))) { // Chinese char
							if (enumState == EnumState.chinese) {
								latexTmp = latexTmp + tmpArray[i].charAt(j);
							} else if (enumState == EnumState.math) {
								vecLatexTmp.add("$" + latexTmp + "$");

								latexTmp = "" + tmpArray[i].charAt(j);
								enumState = EnumState.chinese;
							} else {
								latexTmp = "" + tmpArray[i].charAt(j);
								enumState = EnumState.chinese;
							}
						} else { // mathematic char
							if (enumState == EnumState.chinese) {
								vecLatexTmp.add(latexTmp);

								latexTmp = "" + tmpArray[i].charAt(j);
								enumState = EnumState.math;
							} else if (enumState == EnumState.math) {
								latexTmp = latexTmp + tmpArray[i].charAt(j);
							} else {
								latexTmp = "" + tmpArray[i].charAt(j);
								enumState = EnumState.math;
							}
						}
					}
					// An empty token ends in the initial state and adds $$, which the $$ removal
					// below turns into an empty piece.
					if (enumState == EnumState.chinese)
						vecLatexTmp.add(latexTmp);
					else
						vecLatexTmp.add("$" + latexTmp + "$");

					for (j = 0; j < vecLatexTmp.size(); j++) {
						// Commas inside a round or square bracket group stay ASCII and all others
						// become ，, e.g. (1,2) keeps its comma.
						String strTmp = vecLatexTmp.get(j).replace(",", "，");
						matcher = patternComma.matcher(strTmp);
						while (matcher.find()) {
							strTmp = strTmp.substring(0, matcher.start())
									+ matcher.group().replace("，", ",")
									+ strTmp.substring(matcher.end(), strTmp.length());
							matcher = patternComma.matcher(strTmp);
						}

						strTmp = strTmp.replace(",", "，");
						matcher = patternComma.matcher(strTmp);
						while (matcher.find()) {
							strTmp = strTmp.substring(0, matcher.start())
									+ matcher.group().replace("，", ",")
									+ strTmp.substring(matcher.end(), strTmp.length());
							matcher = patternComma.matcher(strTmp);
						}

						// Brackets are made full-width, then groups without ， are set back, so a
						// bracket left without a partner stays full-width.
						strTmp = strTmp.replace("(", "（").replace(")", "）")
								.replace("[", "【").replace("]", "】");
						matcher = patternParan.matcher(strTmp);
						while (matcher.find()) {
							strTmp = strTmp.substring(0, matcher.start())
									+ matcher.group().replace("（", "(")
											.replace("）", ")")
											.replace("【", "[")
											.replace("】", "]")
									+ strTmp.substring(matcher.end(),strTmp.length());
							matcher = patternParan.matcher(strTmp);
						}

						strTmp = mapConvert(strTmp, charMaps.map3);
						// Remaining full-width brackets and commas become ASCII ones in their own
						// $...$, and deleting $$ joins those spans to neighbouring math.
						strTmp = strTmp.replace("（", "$($").replace("）", "$)$")
								.replace("【", "$[$").replace("】", "$]$")
								.replace("，", "$,$").replace("$$", "");
						// A math span that directly follows another math span continues it, so
						// tokens split at spaces do not leave two adjacent $ between them.
						int k = vecLatex.size() - 1;
						// Empty pieces, such as those from empty tokens, are skipped so they do
						// not block a merge; e.g. tokens x and +1 give $x$ and $+1$, which join
						// into $x+1$.
						while (k >= 0 && vecLatex.get(k).length() == 0)
							k--;
						if (k >= 0 && strTmp.startsWith("$")
								&& vecLatex.get(k).endsWith("$")) {
							String prev = vecLatex.get(k);
							vecLatex.set(k, prev.substring(0, prev.length() - 1));
							strTmp = strTmp.substring(1);
						}
						vecLatex.add(strTmp);
					}

					vecLatexTmp.clear();
				}
			}
		}
	}

	/**
	 * Bracket blocks open with ( or 【 and close with ) or 】, and each wrap loop adds one more
	 * level of allowed nesting.
	 */
	private void patternParpare() {
		String alpahDoublePrime, numberDoublePrime, alpahPrime, numberPrime, alpahCirc, alphaSqrt, blockSqrt, alphaSubscript, blockSubscript, alphaSubscript2, blockSubscript2, alphaSupscript, blockSupscript, alphaSupscript2, blockSupscript2, alphaFrac, blockFrac, tmpComma, blockParan;
		int num;

		// patternAlphaDoublePrime
		alpahDoublePrime = "[a-zA-Z]|[" + specialChar + "]";
		// The lookbehind keeps a match from starting right after another ”.
		patternAlphaDoublePrime = Pattern.compile("(?<!”)(" + alpahDoublePrime
				+ ")" + "”");

		// patternNumberDoublePrime
		numberDoublePrime = "[1-9][0-9]*";
		// The lookbehind forces the capture to start at the first digit of a number, so 012” gives
		// no match at all.
		patternNumberDoublePrime = Pattern.compile("(?<!”|1|2|3|4|5|6|7|8|9|0)("
				+ numberDoublePrime + ")" + "”");

		// patternAlphaPrime
		alpahPrime = "[a-zA-Z]|[" + specialChar + "]";
		patternAlphaPrime = Pattern.compile("(?<!’)(" + alpahPrime + ")"
				+ "’");

		// patternNumberPrime
		numberPrime = "[1-9][0-9]*";
		patternNumberPrime = Pattern.compile("(?<!’|1|2|3|4|5|6|7|8|9|0)("
				+ numberPrime + ")" + "’");

		// patternCirc
		alpahCirc = "[\\-]{0,1}[0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|["
				+ specialChar + "]";
		patternCirc = Pattern.compile("(" + alpahCirc + ")" + "°");

		// patternSqrt
		alphaSqrt = "([0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|[" + specialChar + "])";
		blockSqrt = "[\\(\\【][^\\【\\】\\(\\)]*?[\\)\\】]";
		// Seven wraps on a one-level block allow eight levels of nesting, and each wrap adds two
		// groups, the first holding the outermost contents; the group numbers used in inputTextAdj
		// depend on this count.
		for (num = 1; num < 8; num++)
			blockSqrt = "[\\(\\【]([^\\【\\】\\(\\)]*?(" + blockSqrt
					+ "[^\\【\\】\\(\\)]*?)*?)[\\)\\】]";
		patternSqrt = Pattern.compile("√(" + alphaSqrt + "|" + blockSqrt + ")");

		// patternSubscript
		alphaSubscript = "[0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|[" + specialChar + "]";
		blockSubscript = "[\\(\\【][^\\【\\】\\(\\)]*?[\\)\\】]";
		for (num = 1; num < 8; num++)
			blockSubscript = "[\\(\\【][^\\【\\】\\(\\)]*?(" + blockSubscript
					+ "[^\\【\\】\\(\\)]*?)*?[\\)\\】]";
		alphaSubscript2 = "([0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|[" + specialChar
				+ "])";
		blockSubscript2 = "[\\(\\【][^\\【\\】\\(\\)]*?[\\)\\】]";
		for (num = 1; num < 8; num++)
			blockSubscript2 = "[\\(\\【]([^\\【\\】\\(\\)]*?(" + blockSubscript2
					+ "[^\\【\\】\\(\\)]*?)*?)[\\)\\】]";
		// The base block adds one group per wrap and keeps its brackets, taking groups 2 to 8;
		// group 9 is the whole subscript and group 10 its single-operand form.
		patternSubscript = Pattern.compile("(" + alphaSubscript + "|"
				+ blockSubscript + ")\\_(" + alphaSubscript2 + "|"
				+ blockSubscript2 + ")");

		// patternSupscript
		alphaSupscript = "[0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|[" + specialChar
				+ "]";
		blockSupscript = "[\\(\\【][^\\【\\】\\(\\)]*?[\\)\\】]";
		for (num = 1; num < 8; num++)
			blockSupscript = "[\\(\\【][^\\【\\】\\(\\)]*?(" + blockSupscript
					+ "[^\\【\\】\\(\\)]*?)*?[\\)\\】]";
		alphaSupscript2 = "([0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|[" + specialChar
				+ "])";
		blockSupscript2 = "[\\(\\【][^\\【\\】\\(\\)]*?[\\)\\】]";
		for (num = 1; num < 8; num++)
			blockSupscript2 = "[\\(\\【]([^\\【\\】\\(\\)]*?(" + blockSupscript2
					+ "[^\\【\\】\\(\\)]*?)*?)[\\)\\】]";
		// Group numbering matches patternSubscript, so the same search from group 10 applies.
		patternSupscript = Pattern.compile("(" + alphaSupscript + "|"
				+ blockSupscript + ")\\^(" + alphaSupscript2 + "|"
				+ blockSupscript2 + ")");

		// patternFrac
		alphaFrac = "([0-9]+[\\.]{0,1}[0-9]*|[a-zA-Z]|[" + specialChar + "])";
		blockFrac = "[\\(\\【][^\\【\\】\\(\\)]*?[\\)\\】]";
		for (num = 1; num < 8; num++)
			blockFrac = "[\\(\\【]([^\\【\\】\\(\\)]*?(" + blockFrac
					+ "[^\\【\\】\\(\\)]*?)*?)[\\)\\】]";
		// Numerator: whole group 1, single operand 2, block groups 3 to 16. Denominator: whole
		// group 17, single operand 18, block from 19.
		patternFrac = Pattern.compile("(" + alphaFrac + "|" + blockFrac + ")/("
				+ alphaFrac + "|" + blockFrac + ")");

		// patternDot
		patternDot = Pattern.compile("[0-9]．[0-9]+");

		// patternColon
		patternColon = Pattern
				.compile("([a-zA-Z\\}\\】]|[0-9]+[\\.]{0,1}[0-9]*)(：)([\\【\\{a-zA-Z]|[0-9]+[\\.]{0,1}[0-9]*)");

		// patternExclamatory
		patternExclamatory = Pattern.compile("([0-9]|[a-zA-Z]|[" + specialChar
				+ "])！");

		// patternComma
		tmpComma = "[\\(\\[][^\\(\\[\\)\\]]+?[\\)\\]]";
		// Only ASCII brackets count here, since this pattern is used after the 【】 markers are
		// gone.
		for (num = 0; num < 8; num++)
			tmpComma = "[\\[\\(][^\\(\\[\\)\\]]*?(" + tmpComma
					+ "[^\\(\\[\\)\\]]*?)*?[\\]\\)]";
		// Matches a bracket group with ， at its top level, so all commas inside it, nested ones
		// included, are restored together.
		patternComma = Pattern.compile("[\\(\\[][^\\(\\[\\)\\]]*?(" + tmpComma
				+ "[^\\(\\[\\)\\]]*?)*?" + "，[^\\(\\[\\)\\]]*?(" + tmpComma
				+ "[^\\(\\[\\)\\]]*?)*?[\\)\\]]");

		// patternParan
		blockParan = "[（【][^（）【】，]*[）】]";
		// Groups may not contain ，, so brackets around a full-width comma stay full-width.
		for (num = 1; num < 8; num++)
			blockParan = "[（【][^（）【】，]*(" + blockParan
					+ "[^（）【】，]*)*[）】]";
		patternParan = Pattern.compile(blockParan);

		// patternTrigonometric
		patternTrigonometric = Pattern
				.compile("(?<!\\\\|arc)(arctan|arccot|arcsin|arccos|tan|cot|sin|cos|ARCTAN|ARCCOT|ARCSIN|ARCCOS|TAN|COT|SIN|COS|Arctan|Arccot|Arcsin|Arccos|Tan|Cot|Sin|Cos)");

		// notChinesePattern
		notChinesePattern = Pattern
				.compile("[^\\u4e00-\\u9fa5”\\?！’：．]");
	}

	/**
	 * True when ch is outside the not-text class: CJK ideographs U+4E00 to U+9FA5 plus ” ? ！ ’ ：
	 * ．, the forms the punctuation passes leave for text.
	 */
	private boolean isChinese(char ch) {

		matcher = notChinesePattern.matcher("" + ch);
		return !matcher.find();
	}

	/**
	 * Replaces each key by its value in the map's iteration order, so a later entry also acts on
	 * text produced by an earlier one.
	 */
	private String mapConvert(String str, Map<String, String> map) {

		itr = map.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			str = str.replace(entry.getKey().toString(), entry.getValue()
					.toString());
		}

		return str;
	}

	/**
	 * Same walk as mapConvert with keys and values swapped.
	 */
	private String mapConvertReverse(String str, Map<String, String> map) {

		itr = map.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			str = str.replace(entry.getValue().toString(), entry.getKey()
					.toString());
		}

		return str;
	}

	/**
	 * initial holds only before a token's first character; an empty token never leaves it.
	 */
	private enum EnumState {
		initial, chinese, math
	};
}
