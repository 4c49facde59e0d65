/*
 * Carries a user's profile as public fields named after their wire keys, with camel-case getters
 * for some of them, and converts between seniority labels and numeric ids. The two static helpers
 * round-trip ids 1 to 5. Every other id maps to the "保密" label, and that label, like any unknown
 * label, maps back to 0.
 */
package com.teltedor.measure.model;

import java.io.Serializable;

/**
 * The fields are public, so a getter and a direct field read return the same value, and only some
 * fields have getters.
 */
public class UserInfo implements Serializable {
    public String avatar_url;
    public String user_id;
    public String first_name;
    public String sex;
    public String email;
    public int if_active;
    public String mobile;
    public String token;
    public String job;
    public String company;
    public int seniority_id;
    public String province_name;
    public String province_id;
    public String city_id;
    public String city;

    public String getProvinceId() {
        return province_id;
    }

    public String getCityId() {
        return city_id;
    }

    public String getProvinceName() {
        return province_name;
    }

    public String getCity() {
        return city;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() { return email; }

    public String getAvatar() { return avatar_url; }

    public String getUserId() { return user_id; }

    public String getFirstName() { return first_name; }

    public String getMobile() { return mobile; }


    /**
     * 根据userSeniority返回userSeniorityId
     *
     * @param userSeniority 工龄描述
     * @return 工龄编号，未知或保密时为0
     */
    public static int getUserSeniorityId(String userSeniority) {
        int id = 0;
        // A null label throws NullPointerException, since switching on a String calls its
        // hashCode. Labels must match exactly, including the en dash, so "1-3年" written with a
        // plain hyphen falls to default and yields 0.
        switch (userSeniority) {
            case "1年以内":
                id = 1;
                break;
            case "1–3年":
                id = 2;
                break;
            case "3–5年":
                id = 3;
                break;
            case "5–10年":
                id = 4;
                break;
            case "10年以上":
                id = 5;
                break;
            // This case only leaves id at its initial 0, the same result the default branch gives.
            case "保密":
                id = 0;
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public String toString() {
        // Prints only part of the profile: token, job, company and seniority_id are left out.
        return "UserInfo{" +
                "avatar_url='" + avatar_url + '\'' +
                ", user_id='" + user_id + '\'' +
                ", first_name='" + first_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", sex='" + sex + '\'' +
                ", city='" + city + '\'' +
                ", province_id='" + province_id + '\'' +
                ", city_id='" + city_id + '\'' +
                ", province_name='" + province_name + '\'' +
                ", if_active=" + if_active +
                '}';
    }

    /**
     * 根据userSeniorityId返回userSeniority
     *
     * @param userSeniorityId 工龄编号
     * @return 工龄描述，未知编号时为"保密"
     */
    public static String getUserSeniorityById(int userSeniorityId) {
        String seniority = "";
        switch (userSeniorityId) {
            case 1:
                seniority = "1年以内";
                break;
            case 2:
                seniority = "1–3年";
                break;
            case 3:
                seniority = "3–5年";
                break;
            case 4:
                seniority = "5–10年";
                break;
            case 5:
                seniority = "10年以上";
                break;
            // Catches 0 and every id outside 1 to 5, so for example -1 and 6 both return "保密".
            default:
                seniority = "保密";
                break;
        }
        return seniority;
    }


}
