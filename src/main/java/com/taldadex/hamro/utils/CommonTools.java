package com.taldadex.hamro.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class CommonTools {

    /**
     * Remove All Separator Except . and digits
     *
     * @return NULL if input is NULL or Empty
     */
    public String numberCleansing(String str) {
        String clean = null;
        if (str != null && !"".equals(str)) {
            clean = str.replaceAll("[^0-9.]", "");
        }
        return clean;
    }

    /**
     * Check if a String is null, empty or length == 0
     *
     * @param str is a String to check
     * @return TRUE if is null, empty or length is 0
     */
    public static boolean isEmpty(String str) {
        return (str == null) || ("".equals(str)) || (str.length() == 0);
    }

    /**
     * @param value value to convert
     * @return its string form without double quotes, or NULL if it is null, empty or "null"
     */
    public static String ifEmpty(Object value) {
        String out = null;
        if (value != null && !"".equals(value) && !("null").equals(value))
            return value.toString().replace("\"","");
        return out;
    }

    /**
     * Creates a Random number by a length
     *
     * @param len Length of number desired
     * @return A random number of a specified length
     */
    public Integer randomNumber(Integer len) {
        return ThreadLocalRandom
                .current()
                .nextInt((int) Math.pow(10, len - 1), (int) Math.pow(10, len) - 1);
    }

    /**
     * генерация случайного PIN (SecureRandom); цифры номера начиная с пятой лишь дополняют seed
     * @param len            размер PIN
     * @param mobileNumber    строка мобильного; дополняет seed, но PIN из него не выводится
     * @return  получаем PIN
     */
    public Integer randomNumber(Integer len, String mobileNumber) {
        Random rand = new SecureRandom();
        String digits = mobileNumber.substring(4);
        rand.setSeed(Long.valueOf(digits));

        return rand.nextInt(Double.valueOf(Math.pow(10, len)).intValue());
    }

    public String getProperty(String key) {
        Properties prop = new Properties();
        String fileName = "Hamro.properties";
        String result = null;
        String currentPath = "E:\\Project\\Ticket\\RestMessage\\src\\main\\resources\\";
        try (FileInputStream inputStream = new FileInputStream(currentPath + fileName)) {
            prop.load(inputStream);
            result = prop.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    //Convert JsonString To JsonNode
    public static JsonNode toJsonNode(String in) {
        JsonNode result = null;
        ObjectMapper om = new ObjectMapper();
        if (in != null) {
            try {
                result = om.readTree(in);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
