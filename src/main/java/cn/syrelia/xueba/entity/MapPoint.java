/*
 * Public-field record with its own sort and a map_sort, plus id and name.
 */
package cn.syrelia.xueba.entity;

public class MapPoint extends BaseEntity {

	public int id;
	public int sort;
    public int map_sort;
    public String name;

}
