/*
 * Public-field record of a dialogue: left and right figures, a sort, map and point names with
 * their sorts, and story_time.
 */
package cn.syrelia.xueba.entity;

public class StoryDialogue extends BaseEntity {

	public int id;
	public String right_figure;
    public String left_figure;
    public int sort;
    
    public String map_name;
    public int map_sort;
    public String point_name;
    public int point_sort;
    public int story_time;
    
    

}
