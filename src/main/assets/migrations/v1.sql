CREATE TABLE IF NOT EXISTS account (
	id TEXT NOT NULL PRIMARY KEY,
	name TEXT,
	provider TEXT NOT NULL,
	data TEXT,
	visible_in_screensaver INTEGER NOT NULL DEFAULT 1,
	visible_in_gallery INTEGER NOT NULL DEFAULT 1,
	recommend_changed_albums INTEGER NOT NULL DEFAULT 0,
	include_video_in_screensaver INTEGER NOT NULL DEFAULT 1,
	include_new_albums INTEGER NOT NULL DEFAULT 1,
	clicks INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS album (
	id TEXT NOT NULL PRIMARY KEY,
	parent_id TEXT,
	provider TEXT NOT NULL,
	source TEXT,
	source_id TEXT,
	account_id TEXT NOT NULL,
	context TEXT,
	title TEXT,
	num_photos INTEGER NOT NULL DEFAULT 0,
	num_albums INTEGER NOT NULL DEFAULT 0,
	published INTEGER,
	updated INTEGER,
	thumbnail TEXT,
	sort TEXT,
	sort_value REAL NOT NULL DEFAULT 0,
	visible_in_gallery INTEGER NOT NULL DEFAULT 1,
	visible_in_screensaver INTEGER NOT NULL DEFAULT 1,
	version INTEGER NOT NULL DEFAULT 0,
	recommendable INTEGER NOT NULL DEFAULT 0,
	month INTEGER,
	year INTEGER
);

CREATE INDEX IF NOT EXISTS album_account_id ON album (account_id);
CREATE INDEX IF NOT EXISTS album_parent_id ON album (parent_id);
CREATE INDEX IF NOT EXISTS album_year_month ON album (year, month);

CREATE TABLE IF NOT EXISTS photo (
	id TEXT NOT NULL PRIMARY KEY,
	provider TEXT NOT NULL,
	source TEXT,
	source_id TEXT,
	account_id TEXT NOT NULL,
	context TEXT,
	album_id TEXT NOT NULL,
	timestamp INTEGER,
	month INTEGER,
	year INTEGER,
	description TEXT,
	latitude REAL,
	longitude REAL,
	location TEXT,
	portrait INTEGER NOT NULL DEFAULT 0,
	type TEXT NOT NULL DEFAULT 'PHOTO',
	width INTEGER NOT NULL DEFAULT 0,
	height INTEGER NOT NULL DEFAULT 0,
	sort REAL NOT NULL DEFAULT 0,
	title TEXT,
	filename TEXT,
	photographer TEXT,
	view_count INTEGER NOT NULL DEFAULT 0,
	last_view_timestamp INTEGER,
	uri TEXT,
	visible_in_screensaver INTEGER NOT NULL DEFAULT 1,
	exif TEXT
);

CREATE INDEX IF NOT EXISTS photo_album_id ON photo (album_id);
CREATE INDEX IF NOT EXISTS photo_account_id ON photo (account_id);
CREATE INDEX IF NOT EXISTS photo_source_id ON photo (source_id, account_id);
CREATE INDEX IF NOT EXISTS photo_timestamp ON photo (timestamp);
CREATE INDEX IF NOT EXISTS photo_year_month ON photo (year, month);

CREATE TABLE IF NOT EXISTS address (
	latitude TEXT NOT NULL,
	longitude TEXT NOT NULL,
	town TEXT,
	country TEXT,
	locality TEXT,
	administrative_area TEXT,
	point_of_interest TEXT,
	UNIQUE (latitude, longitude)
);

CREATE TABLE IF NOT EXISTS report (
	provider TEXT NOT NULL,
	account_id TEXT NOT NULL,
	timestamp INTEGER,
	status TEXT NOT NULL,
	message TEXT,
	UNIQUE (account_id)
);

CREATE TABLE IF NOT EXISTS contact (
	id TEXT NOT NULL PRIMARY KEY,
	provider TEXT NOT NULL,
	account_id TEXT NOT NULL,
	name TEXT
);

CREATE INDEX IF NOT EXISTS contact_account_id ON contact (account_id);

CREATE TABLE IF NOT EXISTS media_id_mapping (
	origin_id TEXT NOT NULL,
	origin_source TEXT NOT NULL,
	result_id TEXT,
	result_source TEXT NOT NULL,
	UNIQUE (origin_id, origin_source, result_source)
);
