/*
 * Static, stateless integer helpers for the formula pages. They count the decimal places of
 * doubles so the values can be scaled to integers, find the greatest common divisor of several
 * ints, split a long into the coefficient and radicand of a simplified square root, and trim
 * trailing zeros from a decimal string. DistanceBetweenTwoPointsActivity chains caculateExpand,
 * caculateSquare and shortDivision to build its exact radical.
 */
package com.torlanex.android.qiujieda.formulas;

import com.torlanex.android.qiujieda.utils.StringUtils;

import java.util.Arrays;

/**
 * 功        能：其他类通用方法
 */

public class FormulaUtils {

    /**计算最大扩散精度，如为1.23则返回2  1.2则返回1   10则返回0
     * @param number1
     * @param number2
     * @param number3
     * @return 精度
     */
    public static int caculateExpand(double number1,double number2,double number3){
        //首先判断正负
        number1 = Math.abs(number1);
        number2 = Math.abs(number2);
        number3 = Math.abs(number3);

        int expand = 0;
        // Double.toString gives the shortest decimal spelling, and toPlainString removes any
        // exponent. The text after the last dot is the fraction: 1.23 yields "23" (2 places),
        // while 10.0 yields "0", which counts as no places.
        String number090 = new java.math.BigDecimal(Double.toString(number1)).toPlainString();
        String number091 = number090.contains(".") ? number090.substring(number090.lastIndexOf(".") + 1) : "0";
        expand = Long.valueOf(number091) == 0 ? 0 : number091.length();

        String number190 = new java.math.BigDecimal(Double.toString(number2)).toPlainString();
        String number191 = number190.contains(".") ? number190.substring(number190.lastIndexOf(".") + 1) : "0";
        // The larger count wins, so among 1.2, 1.23 and 10 the result is 2.
        if (Long.valueOf(number191) != 0 && expand < number191.length()) {
            expand = number191.length();
        }
        String number290 = new java.math.BigDecimal(Double.toString(number3)).toPlainString();
        String number291 = number290.contains(".") ? number290.substring(number290.lastIndexOf(".") + 1) : "0";
        if (Long.valueOf(number291) != 0 && expand < number291.length()) {
            expand = number291.length();
        }
        expand = expand == -1 ? 0 : expand;
        return expand;
    }
    /**计算最大扩散精度，如为1.23则返回2  1.2则返回1   10则返回0
     * @param numbers
     * @return 精度
     */
    public static int caculateExpand(double[] numbers){
        int expand = 0;
        for(int i=0;i<numbers.length;i++){
            //首先判断正负
            double number = Math.abs(numbers[i]);
            String number090 = new java.math.BigDecimal(Double.toString(number)).toPlainString();
            String number091 = number090.contains(".") ? number090.substring(number090.lastIndexOf(".") + 1) : "0";
            // A zero fraction leaves the running maximum untouched. Example: {2, 1.5, 2.25, 1}
            // give 0, 1, 2 and 0 places, so the result is 2.
            if(Long.valueOf(number091) == 0){
                expand = expand > 0 ? expand : 0;
            }else if(expand < number091.length()){
                expand = number091.length();
            }
        }
        expand = expand == -1 ? 0 : expand;
        return expand;
    }

    /**
     * 功        能：求最大公约数，用于约分
     * @param numbers
     * @return 最大公约数
     */
    public static int shortDivision(int... numbers){
        //取绝对值后复制并从小到大排序
        for(int i = 0;i < numbers.length;i ++){
            // The caller's array itself is overwritten with absolute values before the sorted copy
            // is made.
            numbers[i] = Math.abs(numbers[i]);
        }
        int[] numbers_new = Arrays.copyOf(numbers, numbers.length);
        Arrays.sort(numbers_new);
        //开始从2除法运算
        for(int i = 2; i <= numbers_new[0]; i++){
            boolean highest = true;
            for(int j:numbers_new){
                if(j % i != 0) highest = false;
            }
            if(!highest) continue;
            for(int z = 0; z < numbers_new.length; z++){
                numbers_new[z] = numbers_new[z] / i;
            }
            return i * shortDivision(numbers_new);
        }
        return 1;
    }

    /**计算不开尽的平方根
     * @param number 输入的数值
     * @return 平方根形式 返回系数形式 例如 √20  返回2和5
     */
    public static SquareResult caculateSquare(long number){
        // A perfect square leaves radicand 0 and stores the root as coefficient, so 0 gives
        // coefficient 0 and 36 gives coefficient 6. A number with no square factor above 1 leaves
        // coefficient 0 and stores itself as radicand.
        SquareResult sqrtResult = new SquareResult(0, 0);
        double sqrt_n1 = Math.sqrt(number);
        if(sqrt_n1 % 1.0 != 0){
            int i = 1;
            int k = 0;
            //因子个数
            int len = 0;
            //获取number因子数组长度
            while(i <= number){
                if(number % i == 0){
                    len ++;
                }
                i++;
            }
            //因子数组
            int[] factors = new int[len];
            i = 1;
            while(i <= number){
                if(number % i == 0){
                    factors[k] = i;
                    k ++;
                }
                i++;
            }
            //数组从小到大排序
            Arrays.sort(factors);
            //系数
            int j = 0;
            //从大到小扫描因子，找到最大的不为1的完全平方因子，其平方根即为系数
            for(i = len - 1; i >= 0; i --){
                double sqrt_number = Math.sqrt(factors[i]);
                //扫到最后仍无平方因子，根号内即为原数
                if(i == 0){
                    sqrtResult.setRadicand((int)number);
                    return sqrtResult;
                }
                if(sqrt_number % 1.0 == 0){
                    if(sqrt_number != 1.0){j = (int)sqrt_number;break;}
                }
            }
            sqrtResult.setCoefficient(j);
            sqrtResult.setRadicand((int)(number / (j * j)));
            return  sqrtResult;
        }else {
            sqrtResult.setCoefficient((int)sqrt_n1);
            return  sqrtResult;
        }
    }
    /**
     * 功        能：去除尾部数字0
     * @param number 数字字符串
     * @return 去除尾部0后的字符串
     */

    public static String removeZero(String number) {
        // Null or empty input, as judged by StringUtils.isEmpty, yields "".
        if (StringUtils.isEmpty(number)) {
            number = "";
            return number;
        }
        if (number.lastIndexOf('.') == -1) {
            return number;
        }
        //判断最后一位是否为0，为0则去除
        int length = number.length();
        int index = number.lastIndexOf('.');
        char[] ch = number.toCharArray();
        // Walks back from the end, dropping each trailing '0' and stopping at the first other
        // character. Example: "2.00" becomes "2.0", then "2.", and the dot stops the loop; "1.500"
        // becomes "1.5".
        while (length >= index) {
            --length;
            if (ch[length] != '0') {
                break;
            }
            number = "";
            for (int i = 0; i < length; i++) {
                number = number + ch[i];
            }
        }
        // A dot left at the end is removed, so "2." returns "2"; text without a dot was already
        // returned unchanged, so "120" keeps its zero.
        if (number.lastIndexOf('.') == number.length() - 1) {
            return number.substring(0, number.length() - 1);
        }
        return number;
    }

}
