/*
 * Public-field record of one talk line: its sort, figure, side, scene and text, with joined map,
 * scene and figure names, scr values and story_time.
 */
package cn.syrelia.xueba.entity;

public class StoryTalk extends BaseEntity {

	public int id;
	public int sort;
	public int figure;
	public int dialogue_sort;
	public int leftRight;
	public int scene_id;
	public String talk;


	public int map_id;
	public String scene_name;
	public String figure_name;
	public String figure_scr;
	public String map_scr;
	public String scene_scr;
	public int story_time;



}
