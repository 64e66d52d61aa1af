-- Story database (R.raw.xueba_story), built by build/resources.sh: sqlite3 target/res-gen/raw/xueba_story < this file.
-- StoryDao reads story_map_point, view_story_dialogue and view_story_talk by column name.
-- The *_scr columns hold drawable names that the app resolves with getIdentifier.
-- user_version 4 is the story data version XBApplication ships (DefaultPreference story_db_version).
PRAGMA user_version = 4;

CREATE TABLE story_map (
  id INTEGER PRIMARY KEY,
  name TEXT,
  scr TEXT,
  sort INTEGER
);

-- sort: the point's place on the map (0 = the start, Chang'an); map_sort links to story_map.sort.
CREATE TABLE story_map_point (
  id INTEGER PRIMARY KEY,
  name TEXT,
  sort INTEGER,
  map_sort INTEGER
);

CREATE TABLE story_figure (
  id INTEGER PRIMARY KEY,
  name TEXT,
  scr TEXT
);

CREATE TABLE story_scene (
  id INTEGER PRIMARY KEY,
  name TEXT,
  scr TEXT
);

-- sort: the dialogue's place in the whole story, 1..N without gaps (the stored progress);
-- story_time: study minutes for this dialogue.
CREATE TABLE story_dialogue (
  id INTEGER PRIMARY KEY,
  sort INTEGER,
  map_sort INTEGER,
  point_sort INTEGER,
  story_time INTEGER,
  left_figure INTEGER,
  right_figure INTEGER
);

-- left_right: 0 left speaker, 1 right speaker (the scene alternates by line order).
CREATE TABLE story_talk (
  id INTEGER PRIMARY KEY,
  dialogue_sort INTEGER,
  sort INTEGER,
  scene_id INTEGER,
  figure INTEGER,
  talk TEXT,
  left_right INTEGER
);

CREATE VIEW view_story_dialogue AS
  SELECT d.id AS id, d.sort AS sort, d.map_sort AS map_sort, m.name AS map_name,
         d.point_sort AS point_sort, p.name AS point_name, d.story_time AS story_time,
         lf.scr AS left_figure, rf.scr AS right_figure
  FROM story_dialogue d
  LEFT JOIN story_map m ON m.sort = d.map_sort
  LEFT JOIN story_map_point p ON p.map_sort = d.map_sort AND p.sort = d.point_sort
  LEFT JOIN story_figure lf ON lf.id = d.left_figure
  LEFT JOIN story_figure rf ON rf.id = d.right_figure;

CREATE VIEW view_story_talk AS
  SELECT t.id AS id, t.dialogue_sort AS dialogue_sort, t.sort AS sort, t.scene_id AS scene_id,
         s.name AS scene_name, s.scr AS scene_scr, t.figure AS figure, f.name AS figure_name,
         f.scr AS figure_scr, t.talk AS talk, t.left_right AS left_right
  FROM story_talk t
  LEFT JOIN story_scene s ON s.id = t.scene_id
  LEFT JOIN story_figure f ON f.id = t.figure;

INSERT INTO story_map VALUES (1, '西行求学路', 'map_bg', 1);

INSERT INTO story_map_point VALUES
  (1, '长安', 0, 1),
  (2, '野外', 1, 1),
  (3, '黑熊洞', 2, 1),
  (4, '野外', 3, 1),
  (5, '小村落', 4, 1),
  (6, '流沙河', 5, 1),
  (7, '五庄观', 6, 1);

INSERT INTO story_figure VALUES
  (1, '唐僧', 'tangseng01'),
  (2, '孙悟空', 'sunwukong01'),
  (3, '孙悟空', 'sunwukong02'),
  (4, '猪八戒', 'bajie01'),
  (5, '猪八戒', 'bajie02'),
  (6, '猪八戒', 'bajie03'),
  (7, '沙僧', 'shaseng01'),
  (8, '沙僧', 'shaseng02'),
  (9, '黑熊精', 'monsterblackbear'),
  (10, '守洞小妖', 'monsterjiayi'),
  (11, '小妖', 'monsterlittle'),
  (12, '老农', 'old_farmer'),
  (13, '镇元子', 'zhenyuanzi');

INSERT INTO story_scene VALUES
  (1, '长安城外', 'story_scene_bg'),
  (2, '野外', 'map_bg_point_01'),
  (3, '黑熊洞', 'map_bg_point_02'),
  (4, '山间小路', 'map_bg_point_03'),
  (5, '小村落', 'map_bg_point_04'),
  (6, '流沙河', 'map_bg_point_05'),
  (7, '五庄观', 'map_bg_point_06');

-- (id, sort, map_sort, point_sort, story_time, left_figure, right_figure)
INSERT INTO story_dialogue VALUES
  (1, 1, 1, 1, 1, 1, 2),
  (2, 2, 1, 1, 1, 1, 3),
  (3, 3, 1, 2, 1, 3, 9),
  (4, 4, 1, 3, 1, 1, 4),
  (5, 5, 1, 4, 1, 12, 5),
  (6, 6, 1, 5, 1, 2, 7),
  (7, 7, 1, 6, 1, 1, 13),
  (8, 8, 1, 6, 1, 6, 8);

-- (id, dialogue_sort, sort, scene_id, figure, talk, left_right)
INSERT INTO story_talk VALUES
  (1, 1, 1, 1, 1, '悟空，出了长安城，往西还有十万八千里，为师心里没底啊。', 0),
  (2, 1, 2, 1, 2, '师父莫慌！俺老孙一个筋斗就是十万八千里，可取经得一步一步走。', 1),
  (3, 1, 3, 1, 1, '说得好。读书也是这样，一页一页地翻，一题一题地做。', 0),
  (4, 1, 4, 1, 2, '那咱们先定个小目标：专心学一会儿，不许东张西望！', 1),

  (5, 2, 1, 2, 1, '徒儿，刚才专心学了一阵，滋味如何？', 0),
  (6, 2, 2, 2, 3, '起初屁股坐不住，后来越学越有劲，连桃子都忘了想。', 1),
  (7, 2, 3, 2, 1, '前面山里有个洞，听说住着个爱偷宝贝的妖怪。', 0),
  (8, 2, 4, 2, 3, '怕他作甚！再学一会儿，养足精神去会会他。', 1),

  (9, 3, 1, 3, 3, '黑熊精！快把师父的袈裟交出来！', 0),
  (10, 3, 2, 3, 10, '站住！大王正在洞里试穿新袈裟，闲人免进！', 1),
  (11, 3, 3, 3, 3, '让开让开，俺老孙今天是来讲道理的。', 0),
  (12, 3, 4, 3, 9, '嘿嘿，想要袈裟？先把我出的三道题做完！', 1),
  (13, 3, 5, 3, 3, '做就做！静下心来，一道一道拿下。', 0),

  (14, 4, 1, 4, 1, '路边那位施主扛着钉耙打瞌睡，莫不是走累了？', 0),
  (15, 4, 2, 4, 4, '师父！俺是受菩萨点化的八戒，专在这里等取经人。', 1),
  (16, 4, 3, 4, 1, '既然入了门，往后每天都要和大家一起温书。', 0),
  (17, 4, 4, 4, 5, '啊？读书……那俺先睡一觉……不不不，俺这就学！', 1),

  (18, 5, 1, 5, 12, '几位长老，村里来了个小妖，天天溜进学堂偷书本。', 0),
  (19, 5, 2, 5, 5, '偷书？这妖怪倒比俺老猪还好学。', 1),
  (20, 5, 3, 5, 11, '书里有好多有意思的事，我只是想认字嘛……', 0),
  (21, 5, 4, 5, 1, '想学就光明正大地来学。坐下吧，大家一起读一会儿。', 1),

  (22, 6, 1, 6, 2, '好宽的一条河，水里咕嘟咕嘟冒泡，定有古怪。', 0),
  (23, 6, 2, 6, 7, '来者何人？这流沙河连鹅毛都漂不起来，你们过不去！', 1),
  (24, 6, 3, 6, 2, '我们是去西天取经的，师父正缺个挑担的徒弟。', 0),
  (25, 6, 4, 6, 7, '取经人？我等了好久了！只是我书读得少，跟得上吗？', 1),
  (26, 6, 5, 6, 2, '跟得上！每天学一点，河再宽也能渡过去。', 0),

  (27, 7, 1, 7, 1, '一路辛苦，总算到了五庄观，好一处清静地方。', 0),
  (28, 7, 2, 7, 13, '贫道镇元子，观中人参果三千年一开花，长老远来辛苦。', 1),
  (29, 7, 3, 7, 1, '多谢大仙。贫僧只求一间静室，让徒弟们安心读书。', 0),
  (30, 7, 4, 7, 13, '静室就在后院。读满时辰，贫道另有奖励。', 1),

  (31, 8, 1, 7, 6, '大师兄，人参果就挂在树上，咱们先摘一个尝尝？', 0),
  (32, 8, 2, 7, 8, '二师兄，说好读满时辰才有奖励的。', 1),
  (33, 8, 3, 7, 2, '八戒，先把这一节学完，果子又跑不了。', 0),
  (34, 8, 4, 7, 6, '好吧好吧，学完这一节再学下一节，西天也就不远啦！', 1);
