/*
 * Public-field user profile: login and display strings, level, rank, coins and photo as strings,
 * sign-in count and flag, story progress sort, and a favourite time value.
 */
package cn.syrelia.xueba.entity;

public class User extends BaseEntity {
    public String uid;
    public String username;
    public String password;
    public String nickname;
    public String level;
    public String rank;
    public int sign_num;
    public boolean issign;
    public String rest_ring;
    public String coins;
    public String photo;
    public String signature;
    public String phone;
    public int story_dialog_sort;
    public int favorite_zxtime;
}
