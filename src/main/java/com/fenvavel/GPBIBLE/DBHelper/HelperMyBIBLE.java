package com.fenvavel.GPBIBLE.DBHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Keeps no state of its own; the SQLiteOpenHelper base opens the file lazily and picks the
 * callback to run by comparing the file's stored user_version with 3.
 */
public class HelperMyBIBLE extends SQLiteOpenHelper {


    /**
     * 데이터베이스 생성자
     */
    public HelperMyBIBLE(Context context) {
        // Version 3 is what the framework compares against: a missing file gets onCreate and a
        // file stored at 1 or 2 gets onUpgrade. A file stored above 3 reaches the base class's
        // onDowngrade, which throws because this class does not override it. Null selects the
        // default cursor factory.
        super(context, "mybible_source.sqlite", null, 3);
        // Logging only; the constructor does not open the file, so this line runs even if no
        // database is ever opened.
        Log.i("sql", "start?");
    }

    // 처음 한번만 호출, SQLite 파일이 없는 경우
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base class calls this inside a transaction and stamps the version only after it
        // returns. If any statement below throws, every table created so far is rolled back and
        // the next open retries onCreate from scratch.
        Log.i("HelperMyBIBLE","onCreate");

        // 책갈피 사본 테이블(ds.mybible : bookmark)
        db.execSQL("CREATE TABLE `bookmark` " +
                "(`bmk_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000` PRIMARY KEY," +        // 책갈피 고유번호(생성운영시간형태)
                "`bmk_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                       // 시작성경-단위장번호(예:창세기1장=1001)
                "`bmk_unit_jeol_s` INTEGER NOT NULL DEFAULT (1), " +                        // 시작성경-단위절번호(예:창세기1장2절=2)
                "`bmk_unit_jeol_e` INTEGER NOT NULL DEFAULT (1), " +                        // 종료성경-단위절번호(예:창세기1장5절=5)
                "`bmk_create_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`,"+    // 책갈피등록작성시간
                "`bmk_pin_no` INTEGER NOT NULL DEFAULT (1), "+                              // 책갈피핀번호
                "`bmk_flag_sync_server` BOOL NOT NULL DEFAULT NO, " +                       // 서버와 동기화 여부(false=동기화안됨(업로드 해야함), true=동기화됨)
                "`bmk_flag_deleted` BOOL NOT NULL DEFAULT NO, " +                           // 삭제여부(false=삭제안함,true=삭제)
                "`bmk_phrase250` VARCHAR(250,0) NOT NULL DEFAULT ``)");                      // 책갈피일부성경(최대250byte)
        // The bookmark table above and these two indexes use plain CREATE without IF NOT EXISTS,
        // so they succeed only on an empty file. onUpgrade never recreates bookmark or mynote.
        // SQLite gives any declared type containing CHAR text affinity and ignores the sizes, so
        // CHAR(24,0) and VARCHAR(250,0) neither truncate nor reject longer values; the 250 limit
        // is up to callers.
        db.execSQL("CREATE INDEX `idx_Bmk_unit_code` ON `bookmark` (`bmk_unit_code` ASC)");
        // Times are stored as fixed-width "YYYY-MM-DD HH:MM:SS" text, 19 characters as in the
        // default (4+1+2+1+2+1+2+1+2+1+2). Zero-padded strings of that shape sort as text in the
        // same order as the times they show, so an ascending index serves both ordering and range
        // scans. An unpadded value such as "2024-1-5" would sort out of place.
        db.execSQL("CREATE INDEX `idx_Bmk_create_time` ON `bookmark` (`bmk_create_time` ASC)");


        // 노트 사본 테이블
        db.execSQL("CREATE TABLE `mynote` ( " +
                "`mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000` PRIMARY KEY, " +      // 마이노트 고유번호(생성운영시간형태,or메모시퀀스값+일련번호)
                "`mnt_kind` CHAR(10,0) NOT NULL DEFAULT `mynote`, " +                  // 마이노트 타입: mynote/memo/tab/image/flow/대글대글(...기타생길수있음)
                "`mnt_from` CHAR(31,0) NOT NULL DEFAULT ``, " +                        // 대글대글 다운받은장비코드
                "`mnt_unit_code` INTEGER NOT NULL DEFAULT (1001), " +                   // 시작성경-단위장번호(예:창세기1장=1001)
                "`mnt_unit_jeol_s` INTEGER NOT NULL DEFAULT (1), " +                    // 시작성경-단위절번호(예:창세기1장2절=2)
                "`mnt_unit_jeol_e` INTEGER NOT NULL DEFAULT (1), " +                    // 종료성경-단위절번호(예:창세기1장5절=5)
                "`mnt_create_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`, " +// 마이노트작성시간
                "`mnt_modify_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`, " +// 마이노트 변경시간
                "`mnt_pen_no` INTEGER NOT NULL DEFAULT (1), " +                         // 펜번호
                "`mnt_flag_open_box` BOOL NOT NULL DEFAULT NO, " +                      // 노트 상자열림 유무(0=닫힘/1=열림)
                "`mnt_flag_share_note` BOOL NOT NULL DEFAULT NO, " +                    // 노트 공유여부(0=안함/1=함)
                "`mnt_flag_sync_server` BOOL NOT NULL DEFAULT NO, " +                   // 서버와의 동기화 여부(0=안됨/1=됨) ;서버업로드성공시1
                "`mnt_flag_deleted` BOOL NOT NULL DEFAULT NO, " +                       // 삭제여부(0=사용/1=삭제)
                "`mnt_title` TEXT NOT NULL DEFAULT ``, " +                             // 마이노트 제목(숫자는 연쇄메모시퀀스값이됨)
                "`mnt_memo` TEXT NOT NULL DEFAULT ``, " +                              // 마이노트 메모
                "`mnt_ref_tags` TEXT NOT NULL DEFAULT ``, " +                           // 관련태그
                "`mnt_share_ids` TEXT NOT NULL DEFAULT ``, " +                          // 공유할 회원 ID목록(형식예:user1/user2/user3)
                "`mnt_etc` TEXT NOT NULL DEFAULT ``, " +                                // 참고사항(형식예:gps/경도/위도/위치/관련url..)
                "`mnt_phrase250` VARCHAR(250,0) NOT NULL DEFAULT ``)");                  // 최대250Byte 시작점기준(이미지는 저장틀만)
        // The mynote table itself has no IF NOT EXISTS, so, like bookmark, it must not exist yet.
        // Only its indexes tolerate a rerun. This index serves filters on the note type string.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_mnt_kind` ON `mynote` (`mnt_kind` ASC)");
        // Chapter-code indexes here and on the other tables let a lookup for a code such as 1001
        // go straight to the matching rows instead of scanning the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_mnt_unit_code` ON `mynote` (`mnt_unit_code` ASC)");
        // Same fixed-width time format as bookmark, so this index gives ordered and ranged access
        // by creation time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_mnt_create_time` ON `mynote` (`mnt_create_time` ASC)");



        // 업데이트추가(서버와 동기화 용)
        db.execSQL( "CREATE INDEX IF NOT EXISTS `idx_mnt_flag_sync_server` ON `mynote` (`mnt_flag_sync_server` ASC)");




        // 런치키워드 :: my_hash 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS `myhash` (" +
                "`mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000`," +       // 노트고유번호(생성운영시간형태)
                "`hsh_tag` TEXT NOT NULL DEFAULT ``)");                          // 대표키워드
        // myhash has no primary key or unique constraint, so the same (mnt_no, hsh_tag) pair can
        // be inserted twice unless callers check first. Rows are tied to notes only by matching
        // mnt_no text, with no foreign key, so deleting a mynote row leaves its tags behind unless
        // they are deleted separately.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hsh_mnt_no` ON `myhash` (`mnt_no` ASC)");
        // Serves lookups by exact tag value, the reverse direction of the mnt_no index above.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hsh_tag` ON `myhash` (`hsh_tag` ASC)");


        // 런치화면 상단 공유유형 내역 테이블(shr_mnt_menu_list : myshare)
        db.execSQL("CREATE TABLE IF NOT EXISTS myshare (" +
                " mnt_no CHAR(24,0) NOT NULL DEFAULT '2000-01-01 00:00:00 0000'," +  // 노트고유번호(생성운영시간형태)
                " share_id CHAR(24,0) NOT NULL DEFAULT '2000-01-01 00:00:00 0000')");       // 공유방 아이디
        // The mnt_no index finds every share room for a note and share_id finds every note in a
        // room; together they serve a many-to-many relation in both directions. Like myhash, this
        // table has no key, so duplicate pairs are possible.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_shr_mnt_no` ON `myshare` (`mnt_no` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_share_id` ON `myshare` (`share_id` ASC)");


        // 마이노트-링크(myNote_rlinks)
        db.execSQL("CREATE TABLE IF NOT EXISTS `mylink` (" +
                "`mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000`,"+  // 노트고유번호(생성운영시간형태)
                "`lnk_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                 // 링크-단위장번호(예:창세기1장=1001)
                "`lnk_unit_jeol_s` INTEGER NOT NULL DEFAULT (1),"+                   // 링크-단위절번호(예:창세기1장2절=2)
                "`lnk_unit_jeol_e` INTEGER NOT NULL DEFAULT (1),"+                   // 링크-단위절번호(예:창세기1장5절=5)
                "`tgt_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                 // 타겟-단위장번호(예:창세기1장=1001)
                "`tgt_unit_jeol_s` INTEGER NOT NULL DEFAULT (1),"+                   // 타겟-단위절번호(예:창세기1장2절=2)
                "`tgt_unit_jeol_e` INTEGER NOT NULL DEFAULT (1))");                  // 타겟-단위절번호(예:창세기1장5절=5)
        // Each mylink row pairs a source range (lnk_*) with a target range (tgt_*), each a chapter
        // code plus a start and an end verse. A note can own several rows, found through this
        // index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_lnk_mnt_no` ON `mylink` (`mnt_no` ASC)");
        // Separate indexes on the two chapter codes let a link be found from either end, for
        // example every link that starts in chapter 1001 or every link that points into it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_lnk_unit_code` ON `mylink` (`lnk_unit_code` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_tgt_unit_code` ON `mylink` (`tgt_unit_code` ASC)");


        // 마이클립 = 타사앱에서복사해온 일부성경구절
        db.execSQL("CREATE TABLE IF NOT EXISTS `myclip` ( " +
                " `clp_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000` PRIMARY KEY," +  // 마이클립 고유번호
                "`clp_unit_code` INTEGER NOT NULL DEFAULT (0)," +                         // 시작성경-단위장번호(예:창세기1장=1001)
                "  `clp_unit_jeol` INTEGER NOT NULL DEFAULT (0)," +                         // 시작성경-단위절번호(예:창세기1장2절=2)
                "  `clp_update_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`,"+   // 마이클립 생성시간
                " `clp_color_no` INTEGER NOT NULL DEFAULT (1)," +                          // 마이클립 색상
                " `clp_flag_sync_server` BOOL NOT NULL DEFAULT NO, " +
                " `clp_flag_deleted` BOOL NOT NULL DEFAULT NO," +                          // 마이클립 삭제여부
                " `clp_phrase250` VARCHAR(250,0) NOT NULL DEFAULT ``)");                    // 마이클립 일부성경(최대250byte)
        // Unlike the other tables, myclip defaults clp_unit_code and clp_unit_jeol to 0 rather
        // than 1001 and 1. A row inserted without a position therefore carries 0 instead of
        // pointing at the first verse of chapter 1001. This index orders clips by their update
        // time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_clp_update_time` ON `myclip` (`clp_update_time` ASC)");
        // BOOL has no special meaning in SQLite and gets numeric affinity. This index lets rows be
        // selected by their sync flag value without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_clp_flag_sync_server` ON `myclip` (`clp_flag_sync_server` ASC)");


        // 성경읽기 기록 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS `myhistory` (" +
                "`hst_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT," +         // 히스토리 번호(자동증가)
                "`hst_flag_sync_server` BOOL NOT NULL DEFAULT NO,"+                          //서버와의 동기화 여부(false=안됨/true=됨) / false 면 웹서버로 업로드 해야함
                "`hst_flag_deleted` BOOL NOT NULL DEFAULT NO," +                             //삭제여부
                "`hst_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                         //읽은 장의 단위장번호(예:창세기1장=1001)
                "`hst_unit_jeol_s` INTEGER NOT NULL DEFAULT (1)," +                          //STEP모드에서 읽은 시작 장의 단위절번호(예:창세기1장2절=2)
                "`hst_unit_jeol_e` INTEGER NOT NULL DEFAULT (1),"+                           //STEP모드에서 읽은 마지막 장의 단위절번호(예:창세기1장5절=5)
                "`hst_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`,"+             //해당 장을 읽은 시간
                "`hst_kind` VARCHAR NOT NULL DEFAULT ``,"+                                   //성경보기 화면 종류 :: 단독보기:"onebyone", 연속보기:"series", 구분연창:"step", 광고모드:"ad"
                "`bmk_mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000`)");   //연관 책갈피/노트 고유번호(생성운영시간형태)
        // hst_no is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid, and SQLite never
        // reuses the number of a deleted row. Record numbers therefore only grow.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hst_unit_code` ON `myhistory` (`hst_unit_code` ASC)");
        // The composite (hst_time, hst_kind) index works for time ranges alone or for time plus
        // kind. A filter on hst_kind alone cannot use it because hst_kind is not the leading
        // column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hst_tk` ON `myhistory` (`hst_time` ASC, `hst_kind` ASC)");


        // 소식 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS `mynews`  " +
                "(`no` VARCHAR NOT NULL DEFAULT `` PRIMARY KEY," +
                "`topic` VARCHAR NOT NULL DEFAULT ``," +
                "  `subject` TEXT NOT NULL DEFAULT ``," +//제목
                "  `explain` TEXT NOT NULL DEFAULT ``," +//내용
                "  `url` VARCHAR NOT NULL DEFAULT ``," +
                "  `bname` VARCHAR NOT NULL DEFAULT ``," +//성경책이름
                "  `unit_code` INTEGER NOT NULL DEFAULT (1001)," +// 단위장번호(예:창세기1장=1001)
                " `jeol_s` INTEGER NOT NULL DEFAULT (1)," +// 시작 단위절번호
                "  `jeol_e` INTEGER NOT NULL DEFAULT (1)," +// 종료 단위절번호
                "  `create_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +
                "  `open_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +//노출시작시간
                "  `close_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +//노출종료시간
                "  `modify_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +
                "  `circle_kind` TEXT NOT NULL DEFAULT ``)");
        // mynews keys on the text column `no`, which is not a rowid alias, so a second insert with
        // the same `no` fails with a constraint error unless the caller chooses a replace conflict
        // mode. SQLite can walk this DESC index in either direction, so it also serves ascending
        // orders.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_open_time` ON `mynews` (`open_time` DESC)");
        // With the open_time index, a filter for news whose display window covers a given time can
        // use an index on either bound.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_close_time` ON `mynews` (`close_time` ASC)");


        // Dict History Table
        db.execSQL("CREATE TABLE IF NOT EXISTS `dict_history` (" +
                "`dhst_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT," +             // 조회 번호(자동증가)
                "`dhst_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                         // 조회한 단어의 단위장번호(예:창세기1장=1001)
                "`dhst_unit_jeol` INTEGER NOT NULL DEFAULT (1)," +                            // 조회한 단어의 단위절번호(예:창세기1장2절=2)
                "`dhst_strong_code` VARCHAR NOT NULL DEFAULT ''," +                           // 조회한 단어의 스트롱 코드
                "`dhst_headword` VARCHAR NOT NULL DEFAULT ''," +                              // 조회한 단어의 표제어
                "`dhst_time` CHAR(19,0) NOT NULL DEFAULT '0000-00-00 00:00:00',"+             // 사전을 조회한 시간
                "`dhst_kind` VARCHAR NOT NULL DEFAULT ''"+                                    // 성경보기 화면 종류 :: 단독보기:"onebyone", 연속보기:"series", 구분연창:"step", 광고모드:"ad"
                ")");
        // Index names share one namespace per database in SQLite, so this index needs a name
        // distinct from myhistory's idx_hst_tk. The same leading-column rule applies: dhst_kind
        // alone cannot use it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `didx_hst_tk` ON `dict_history` (`dhst_time` ASC, `dhst_kind` ASC)");


        // 사전 조회 최근 검색 table
        db.execSQL("CREATE TABLE IF NOT EXISTS `dict_find_recently` (" +
                "`no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT," +    // 검색 번호(자동증가)
                "`strong_code` VARCHAR NOT NULL DEFAULT ''," +                      // 조회한 단어의 스트롱 코드
                "`time` CHAR(19,0) NOT NULL DEFAULT '0000-00-00 00:00:00'" +       // 사전을 조회한 시간
                ")");

        // A "latest N searches" query can read this index backwards with ORDER BY time DESC LIMIT
        // N. Nothing is unique on strong_code, so searching the same code again adds a new row.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_time` ON `dict_find_recently` (`time`)");

    }



    // 파일 버전이 변경될 때 실행, version은 SQLiteDatabase 버전 번호
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 업데이트추가(서버와 동기화 용)
        db.execSQL( "CREATE INDEX IF NOT EXISTS `idx_mnt_flag_sync_server` ON `mynote` (`mnt_flag_sync_server` ASC)");


        // 마이클립 = 타사앱에서복사해온 일부성경구절
        db.execSQL("CREATE TABLE IF NOT EXISTS `myclip` ( " +
                " `clp_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000` PRIMARY KEY," +  // 마이클립 고유번호
                "`clp_unit_code` INTEGER NOT NULL DEFAULT (0)," +                         // 시작성경-단위장번호(예:창세기1장=1001)
                "  `clp_unit_jeol` INTEGER NOT NULL DEFAULT (0)," +                         // 시작성경-단위절번호(예:창세기1장2절=2)
                "  `clp_update_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`,"+   // 마이클립 생성시간
                " `clp_color_no` INTEGER NOT NULL DEFAULT (1)," +                          // 마이클립 색상
                " `clp_flag_sync_server` BOOL NOT NULL DEFAULT NO, " +
                " `clp_flag_deleted` BOOL NOT NULL DEFAULT NO," +                          // 마이클립 삭제여부
                " `clp_phrase250` VARCHAR(250,0) NOT NULL DEFAULT ``)");                    // 마이클립 일부성경(최대250byte)
        // oldVersion and newVersion are ignored: every statement in this method is guarded by IF
        // NOT EXISTS, so a file at version 1 or 2 gains only the missing tables and indexes and
        // keeps its rows. A table that already exists keeps its old columns, so a column added to
        // a CREATE here never reaches upgraded files; that needs an ALTER TABLE, which
        // isColumnExists can guard. The mynote index at the top of this method needs mynote to
        // exist already. If it is missing, the statement throws and the whole upgrade rolls back.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_clp_update_time` ON `myclip` (`clp_update_time` ASC)");
        // Each CREATE in this method copies its counterpart in onCreate. If the text drifts, fresh
        // installs and upgraded files at the same version 3 end up with different schemas.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_clp_flag_sync_server` ON `myclip` (`clp_flag_sync_server` ASC)");


        // 런치키워드 :: my_hash 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS `myhash` (" +
                "`mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000`," +       // 노트고유번호(생성운영시간형태)
                "`hsh_tag` TEXT NOT NULL DEFAULT ``)");                          // 대표키워드
        // No table here references another, so the order of table creation in this method does not
        // matter. Each index only has to follow the CREATE of its own table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hsh_mnt_no` ON `myhash` (`mnt_no` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hsh_tag` ON `myhash` (`hsh_tag` ASC)");


        // 마이노트-링크(myNote_rlinks)
        db.execSQL("CREATE TABLE IF NOT EXISTS `mylink` (" +
                "`mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000`,"+  // 노트고유번호(생성운영시간형태)
                "`lnk_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                 // 링크-단위장번호(예:창세기1장=1001)
                "`lnk_unit_jeol_s` INTEGER NOT NULL DEFAULT (1),"+                   // 링크-단위절번호(예:창세기1장2절=2)
                "`lnk_unit_jeol_e` INTEGER NOT NULL DEFAULT (1),"+                   // 링크-단위절번호(예:창세기1장5절=5)
                "`tgt_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                 // 타겟-단위장번호(예:창세기1장=1001)
                "`tgt_unit_jeol_s` INTEGER NOT NULL DEFAULT (1),"+                   // 타겟-단위절번호(예:창세기1장2절=2)
                "`tgt_unit_jeol_e` INTEGER NOT NULL DEFAULT (1))");                  // 타겟-단위절번호(예:창세기1장5절=5)
        // Same mylink definition and indexes as in onCreate. A file that already has mylink skips
        // all four statements.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_lnk_mnt_no` ON `mylink` (`mnt_no` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_lnk_unit_code` ON `mylink` (`lnk_unit_code` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_tgt_unit_code` ON `mylink` (`tgt_unit_code` ASC)");


        // 성경읽기 기록 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS `myhistory` (" +
                "`hst_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT," +         // 히스토리 번호(자동증가)
                "`hst_flag_sync_server` BOOL NOT NULL DEFAULT NO,"+                          //서버와의 동기화 여부(false=안됨/true=됨) / false 면 웹서버로 업로드 해야함
                "`hst_flag_deleted` BOOL NOT NULL DEFAULT NO," +                             //삭제여부
                "`hst_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                         //읽은 장의 단위장번호(예:창세기1장=1001)
                "`hst_unit_jeol_s` INTEGER NOT NULL DEFAULT (1)," +                          //STEP모드에서 읽은 시작 장의 단위절번호(예:창세기1장2절=2)
                "`hst_unit_jeol_e` INTEGER NOT NULL DEFAULT (1),"+                           //STEP모드에서 읽은 마지막 장의 단위절번호(예:창세기1장5절=5)
                "`hst_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`,"+             //해당 장을 읽은 시간
                "`hst_kind` VARCHAR NOT NULL DEFAULT ``,"+                                   //성경보기 화면 종류 :: 단독보기:"onebyone", 연속보기:"series", 구분연창:"step", 광고모드:"ad"
                "`bmk_mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000`)");   //연관 책갈피/노트 고유번호(생성운영시간형태)
        // On an upgrade that creates myhistory, AUTOINCREMENT makes SQLite add its internal
        // sqlite_sequence table if the file does not have one yet.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hst_unit_code` ON `myhistory` (`hst_unit_code` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_hst_tk` ON `myhistory` (`hst_time` ASC, `hst_kind` ASC)");

        // 소식 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS `mynews`  " +
                "(`no` VARCHAR NOT NULL DEFAULT `` PRIMARY KEY," +
                "`topic` VARCHAR NOT NULL DEFAULT ``," +
                "  `subject` TEXT NOT NULL DEFAULT ``," +//제목
                "  `explain` TEXT NOT NULL DEFAULT ``," +//내용
                "  `url` VARCHAR NOT NULL DEFAULT ``," +
                "  `bname` VARCHAR NOT NULL DEFAULT ``," +//성경책이름
                "  `unit_code` INTEGER NOT NULL DEFAULT (1001)," +// 단위장번호(예:창세기1장=1001)
                " `jeol_s` INTEGER NOT NULL DEFAULT (1)," +// 시작 단위절번호
                "  `jeol_e` INTEGER NOT NULL DEFAULT (1)," +// 종료 단위절번호
                "  `create_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +
                "  `open_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +//노출시작시간
                "  `close_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +//노출종료시간
                "  `modify_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`," +
                "  `circle_kind` TEXT NOT NULL DEFAULT ``)");
        // Same mynews definition as in onCreate, including the text primary key on `no`.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_open_time` ON `mynews` (`open_time` DESC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_close_time` ON `mynews` (`close_time` ASC)");

        // 런치화면 상단 공유유형 내역 테이블(shr_mnt_menu_list : myshare)
        db.execSQL("CREATE TABLE IF NOT EXISTS myshare (" +
                " mnt_no CHAR(24,0) NOT NULL DEFAULT '2000-01-01 00:00:00 0000'," +  // 노트고유번호(생성운영시간형태)
                " share_id CHAR(24,0) NOT NULL DEFAULT '2000-01-01 00:00:00 0000')");       // 공유방 아이디
        // Same myshare definition as in onCreate. A myshare created in an earlier version keeps
        // whatever columns it had then.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_shr_mnt_no` ON `myshare` (`mnt_no` ASC)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_share_id` ON `myshare` (`share_id` ASC)");

        // Dict History Table
        db.execSQL("CREATE TABLE IF NOT EXISTS `dict_history` (" +
                "`dhst_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT," +             // 조회 번호(자동증가)
                "`dhst_unit_code` INTEGER NOT NULL DEFAULT (1001)," +                         // 조회한 단어의 단위장번호(예:창세기1장=1001)
                "`dhst_unit_jeol` INTEGER NOT NULL DEFAULT (1)," +                            // 조회한 단어의 단위절번호(예:창세기1장2절=2)
                "`dhst_strong_code` VARCHAR NOT NULL DEFAULT ''," +                           // 조회한 단어의 스트롱 코드
                "`dhst_headword` VARCHAR NOT NULL DEFAULT ''," +                              // 조회한 단어의 표제어
                "`dhst_time` CHAR(19,0) NOT NULL DEFAULT '0000-00-00 00:00:00',"+             // 사전을 조회한 시간
                "`dhst_kind` VARCHAR NOT NULL DEFAULT ''"+                                    // 성경보기 화면 종류 :: 단독보기:"onebyone", 연속보기:"series", 구분연창:"step", 광고모드:"ad"
                ")");
        // Same dict_history definition and differently named index as in onCreate.
        db.execSQL("CREATE INDEX IF NOT EXISTS `didx_hst_tk` ON `dict_history` (`dhst_time` ASC, `dhst_kind` ASC)");

        // 사전 조회 최근 검색 table
        db.execSQL("CREATE TABLE IF NOT EXISTS `dict_find_recently` (" +
                "`no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT," +    // 검색 번호(자동증가)
                "`strong_code` VARCHAR NOT NULL DEFAULT ''," +                      // 조회한 단어의 스트롱 코드
                "`time` CHAR(19,0) NOT NULL DEFAULT '0000-00-00 00:00:00'" +       // 사전을 조회한 시간
                ")");
        // Last step of the upgrade. When this method returns, the base class stamps version 3 and
        // commits, so onUpgrade will not run again on this file.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_time` ON `dict_find_recently` (`time`)");

    }

    public static boolean isColumnExists(SQLiteDatabase sqliteDatabase, String tableName, String columnToFind) {
        boolean blResult = false;
        Cursor cur = null;

        try {
            cur = sqliteDatabase.rawQuery("PRAGMA table_info(" + tableName + ")", null);

            // getColumnIndexOrThrow throws IllegalArgumentException if the result has no "name"
            // column. The finally block still closes the cursor and the exception reaches the
            // caller.
            int indexTemp = cur.getColumnIndexOrThrow("name");
            while (cur.moveToNext()) {
                if (cur.getString(indexTemp).equals(columnToFind)) {
                    blResult = true;
                    break;
                }
            }

        } finally {
            // The null check covers rawQuery throwing before cur is assigned.
            if(cur != null)
                cur.close();
        }


        // Stays false when no row matched columnToFind.
        return blResult;
    }


}
