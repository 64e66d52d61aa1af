/*
 * Public-field record with id, name, scr and sort, plus the inherited userId.
 */
package cn.syrelia.xueba.entity;

public class Map extends BaseEntity {

	public int id;
	public String name;
    public String scr;
    public int sort;

}
