-- mp3_filesize_2407.sql
-- Expected byte sizes of the chapter audio files. The build turns it into SQLite with
--     sqlite3 mp3_filesize_2407.sqlite < mp3_filesize_2407.sql
-- and ships it as asset mp3_filesize_2407.sqlite, which DefaultSetup copies into databases/.
-- The app compares a downloaded file's length with f_size to decide whether it is complete.
--
-- Rows: versions 'rv' and 'ko' for every chapter of Genesis (1..50) and Psalms (1..150), plus
-- the other chapters in the bundled text (Matthew 16, John 3): 2 x 202 = 404 rows.
--   f_name = ver || '_' || unit_code || '.fenvavel'   (unit_code = book*1000 + chapter)
--   f_size = 1000 + unit_code   -- fixed rule; the test server produces files of this size.

BEGIN TRANSACTION;

-- Android's locale table, usual in prebuilt databases.
CREATE TABLE `android_metadata` (`locale` TEXT);
INSERT INTO `android_metadata` VALUES ('ko_KR');

CREATE TABLE `mp3_filesize` (
  `ver`    TEXT NOT NULL,     -- audio version: 'rv' or 'ko'
  `f_name` TEXT NOT NULL,     -- e.g. 'rv_1001.fenvavel' (Genesis 1)
  `f_size` INTEGER NOT NULL,  -- expected size in bytes
  PRIMARY KEY (`ver`, `f_name`)
);

INSERT INTO `mp3_filesize` (`ver`, `f_name`, `f_size`)
WITH RECURSIVE
  gen(c) AS (SELECT 1 UNION ALL SELECT c + 1 FROM gen WHERE c < 50),    -- Genesis 1..50
  psa(c) AS (SELECT 1 UNION ALL SELECT c + 1 FROM psa WHERE c < 150),   -- Psalms 1..150
  codes(unit_code) AS (
    SELECT 1000 + c FROM gen
    UNION SELECT 19000 + c FROM psa
    -- chapters of the bundled text (UNION drops the ones already listed above)
    UNION VALUES (1001), (1002), (1003), (1004), (19001), (19023), (40016), (43003)),
  vers(ver) AS (VALUES ('rv'), ('ko'))
SELECT ver, ver || '_' || unit_code || '.fenvavel', 1000 + unit_code
FROM vers, codes
ORDER BY ver DESC, unit_code;

COMMIT;
