-- Main database (R.raw.xueba), built by build/resources.sh: sqlite3 target/res-gen/raw/xueba < this file.
-- Tables follow the xUtils mapping of the @Table entities: column = @Column(column=) or the field name,
-- int @Id = INTEGER PRIMARY KEY AUTOINCREMENT; int/long -> INTEGER, float -> REAL, String -> TEXT.
-- user_version equals DbVersionManager.getXbdbVersion(), so DbManager opens it without an upgrade.
PRAGMA user_version = 2;

-- aidl/StudyTime (eventUUid and BaseEntity.local_id are @Transient)
CREATE TABLE study_time (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  startTime INTEGER,
  endTime INTEGER,
  period INTEGER,
  learnTime INTEGER,
  truestudytime INTEGER,
  mode INTEGER,
  userId TEXT,
  isUpload INTEGER,
  status INTEGER,
  efficiency REAL,
  avgefficiency REAL,
  uuid TEXT,
  restCount INTEGER,
  currentCount INTEGER,
  studyStep INTEGER,
  restPeroid INTEGER
);

-- entity/StudyEvent
CREATE TABLE study_event (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  mode INTEGER,
  period INTEGER,
  restCount INTEGER,
  restPeroid INTEGER,
  isResolve INTEGER,
  status INTEGER,
  avgefficiency REAL,
  createTime INTEGER,
  uuid TEXT,
  userId TEXT
);

-- entity/UserStoryPoint
CREATE TABLE user_story_point (
  pointId INTEGER PRIMARY KEY AUTOINCREMENT,
  create_time TEXT,
  update_time TEXT,
  userId TEXT,
  dialogue_sort INTEGER
);
