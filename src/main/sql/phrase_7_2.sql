-- phrase_7_2.sql
-- Bible text database bundled with the app. The build turns it into SQLite with
--     sqlite3 phrase_7_2.db < phrase_7_2.sql
-- and ships the file as raw resource phrase_7_2; DefaultSetup copies it to
-- databases/gpbible_1_10.sqlite on first run, where HelperGPBIBLE (version 1) opens it.
--
-- Sample content, not a complete Bible:
--   bible7_phrase      Genesis 1-4, Psalms 1 and 23, Matthew 16, John 3 (182 verses).
--                      kj = King James Version (public domain).
--                      nt = World English Bible (public domain) for Genesis 1, Psalms 1 and 23,
--                           Matthew 16:13-19 and 24-26, John 3:1-21; a placeholder elsewhere.
--                      rv, ko = Korean placeholder text (differs per version).
--                      <r>...</r> marks words spoken by Jesus (red letters).
--   today_words        1677 verse ranges for the daily-word alarm (tw_no 1..1677).
--   one_line_thanks    270 one-line thanksgiving prompts (ot_no 1..270).
--   tong_read          150-day reading plan over all 1189 chapters (tr_no 1..150).
--   audio_startpoint   verse start times in the 'rv' chapter audio files.
--   bible_dictionary   a few Hebrew Strong's entries for Genesis 1:1-3.
--   bible_code_phrase  words of Genesis 1:1-3 tagged with those Strong's codes.
-- Tables whose names start with '_' are TEMP helpers and are not saved in the file.

PRAGMA user_version = 1;  -- same as HelperGPBIBLE's version: no onCreate/onUpgrade on first open
BEGIN TRANSACTION;

-- Android's locale table, usual in prebuilt databases.
CREATE TABLE `android_metadata` (`locale` TEXT);
INSERT INTO `android_metadata` VALUES ('ko_KR');

---------------------------------------------------------------------------------------------
-- bible7_phrase: one row per verse.
---------------------------------------------------------------------------------------------
CREATE TABLE `bible7_phrase` (
  `unit_id`   INTEGER PRIMARY KEY,   -- book*1000000 + chapter*1000 + verse
  `unit_code` INTEGER NOT NULL,      -- book*1000 + chapter (book 1 = Genesis ... 66 = Revelation)
  `unit_jeol` INTEGER NOT NULL,      -- verse
  `stitle_rv` TEXT NOT NULL DEFAULT '',
  `phrase_rv` TEXT NOT NULL DEFAULT '',
  `stitle_ko` TEXT NOT NULL DEFAULT '',
  `phrase_ko` TEXT NOT NULL DEFAULT '',
  `stitle_kj` TEXT NOT NULL DEFAULT '',
  `phrase_kj` TEXT NOT NULL DEFAULT '',
  `stitle_nt` TEXT NOT NULL DEFAULT '',
  `phrase_nt` TEXT NOT NULL DEFAULT ''
);
CREATE INDEX `idx_bible7_phrase_code_jeol` ON `bible7_phrase` (`unit_code`, `unit_jeol`);

-- Chapters included: verse count, book names, and the section title shown on verse 1.
CREATE TEMP TABLE _chap (
  book INTEGER NOT NULL, chap INTEGER NOT NULL, nverse INTEGER NOT NULL,
  name_en TEXT NOT NULL, name_ko TEXT NOT NULL,
  unit_ko TEXT NOT NULL,  -- chapter word in Korean: '장', or '편' for Psalms
  t_rv TEXT NOT NULL, t_ko TEXT NOT NULL, t_kj TEXT NOT NULL, t_nt TEXT NOT NULL,
  PRIMARY KEY (book, chap)
);
INSERT INTO _chap VALUES
( 1,  1, 31, 'Genesis', '창세기',   '장', '천지 창조',          '하나님의 창조',       'The Creation',             'God Creates the Heavens and the Earth'),
( 1,  2, 25, 'Genesis', '창세기',   '장', '에덴동산',           '에덴에 세우신 동산',  'The Garden of Eden',       'The Seventh Day and the Garden'),
( 1,  3, 24, 'Genesis', '창세기',   '장', '사람의 범죄',        '뱀의 유혹과 타락',    'The Fall of Man',          'The Serpent and the Fall'),
( 1,  4, 26, 'Genesis', '창세기',   '장', '가인과 아벨',        '가인과 아벨의 제사',  'Cain and Abel',            'Cain Kills Abel'),
(19,  1,  6, 'Psalms',  '시편',     '편', '복 있는 사람',       '의인의 길과 악인의 길', 'The Way of the Righteous', 'The Two Ways'),
(19, 23,  6, 'Psalms',  '시편',     '편', '여호와는 나의 목자', '목자 되신 여호와',    'The LORD Is My Shepherd',  'Yahweh Is My Shepherd'),
(40, 16, 28, 'Matthew', '마태복음', '장', '베드로의 신앙 고백', '표적을 구하는 자들',  'The Leaven of the Pharisees', 'Peter''s Confession'),
(43,  3, 36, 'John',    '요한복음', '장', '예수와 니고데모',    '거듭나야 하리라',     'Jesus and Nicodemus',      'You Must Be Born Anew');

-- Verse text in English; nt NULL means "use the placeholder".
CREATE TEMP TABLE _verse (
  book INTEGER NOT NULL, chap INTEGER NOT NULL, verse INTEGER NOT NULL,
  kj TEXT NOT NULL, nt TEXT,
  PRIMARY KEY (book, chap, verse)
);

-- Genesis 1
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(1,1,1,'In the beginning God created the heaven and the earth.','In the beginning, God created the heavens and the earth.'),
(1,1,2,'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.','The earth was formless and empty. Darkness was on the surface of the deep and God''s Spirit was hovering over the surface of the waters.'),
(1,1,3,'And God said, Let there be light: and there was light.','God said, "Let there be light," and there was light.'),
(1,1,4,'And God saw the light, that it was good: and God divided the light from the darkness.','God saw the light, and saw that it was good. God divided the light from the darkness.'),
(1,1,5,'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.','God called the light "day", and the darkness he called "night". There was evening and there was morning, the first day.'),
(1,1,6,'And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.','God said, "Let there be an expanse in the middle of the waters, and let it divide the waters from the waters."'),
(1,1,7,'And God made the firmament, and divided the waters which were under the firmament from the waters which were above the firmament: and it was so.','God made the expanse, and divided the waters which were under the expanse from the waters which were above the expanse; and it was so.'),
(1,1,8,'And God called the firmament Heaven. And the evening and the morning were the second day.','God called the expanse "sky". There was evening and there was morning, a second day.'),
(1,1,9,'And God said, Let the waters under the heaven be gathered together unto one place, and let the dry land appear: and it was so.','God said, "Let the waters under the sky be gathered together to one place, and let the dry land appear;" and it was so.'),
(1,1,10,'And God called the dry land Earth; and the gathering together of the waters called he Seas: and God saw that it was good.','God called the dry land "earth", and the gathering together of the waters he called "seas". God saw that it was good.'),
(1,1,11,'And God said, Let the earth bring forth grass, the herb yielding seed, and the fruit tree yielding fruit after his kind, whose seed is in itself, upon the earth: and it was so.','God said, "Let the earth yield grass, herbs yielding seeds, and fruit trees bearing fruit after their kind, with their seeds in it, on the earth;" and it was so.'),
(1,1,12,'And the earth brought forth grass, and herb yielding seed after his kind, and the tree yielding fruit, whose seed was in itself, after his kind: and God saw that it was good.','The earth yielded grass, herbs yielding seed after their kind, and trees bearing fruit, with their seeds in it, after their kind; and God saw that it was good.'),
(1,1,13,'And the evening and the morning were the third day.','There was evening and there was morning, a third day.'),
(1,1,14,'And God said, Let there be lights in the firmament of the heaven to divide the day from the night; and let them be for signs, and for seasons, and for days, and years:','God said, "Let there be lights in the expanse of the sky to divide the day from the night; and let them be for signs to mark seasons, days, and years;'),
(1,1,15,'And let them be for lights in the firmament of the heaven to give light upon the earth: and it was so.','and let them be for lights in the expanse of the sky to give light on the earth;" and it was so.'),
(1,1,16,'And God made two great lights; the greater light to rule the day, and the lesser light to rule the night: he made the stars also.','God made the two great lights: the greater light to rule the day, and the lesser light to rule the night. He also made the stars.'),
(1,1,17,'And God set them in the firmament of the heaven to give light upon the earth,','God set them in the expanse of the sky to give light to the earth,'),
(1,1,18,'And to rule over the day and over the night, and to divide the light from the darkness: and God saw that it was good.','and to rule over the day and over the night, and to divide the light from the darkness. God saw that it was good.'),
(1,1,19,'And the evening and the morning were the fourth day.','There was evening and there was morning, a fourth day.'),
(1,1,20,'And God said, Let the waters bring forth abundantly the moving creature that hath life, and fowl that may fly above the earth in the open firmament of heaven.','God said, "Let the waters abound with living creatures, and let birds fly above the earth in the open expanse of the sky."'),
(1,1,21,'And God created great whales, and every living creature that moveth, which the waters brought forth abundantly, after their kind, and every winged fowl after his kind: and God saw that it was good.','God created the large sea creatures and every living creature that moves, with which the waters swarmed, after their kind, and every winged bird after its kind. God saw that it was good.'),
(1,1,22,'And God blessed them, saying, Be fruitful, and multiply, and fill the waters in the seas, and let fowl multiply in the earth.','God blessed them, saying, "Be fruitful, and multiply, and fill the waters in the seas, and let birds multiply on the earth."'),
(1,1,23,'And the evening and the morning were the fifth day.','There was evening and there was morning, a fifth day.'),
(1,1,24,'And God said, Let the earth bring forth the living creature after his kind, cattle, and creeping thing, and beast of the earth after his kind: and it was so.','God said, "Let the earth produce living creatures after their kind, livestock, creeping things, and animals of the earth after their kind;" and it was so.'),
(1,1,25,'And God made the beast of the earth after his kind, and cattle after their kind, and every thing that creepeth upon the earth after his kind: and God saw that it was good.','God made the animals of the earth after their kind, and the livestock after their kind, and everything that creeps on the ground after its kind. God saw that it was good.'),
(1,1,26,'And God said, Let us make man in our image, after our likeness: and let them have dominion over the fish of the sea, and over the fowl of the air, and over the cattle, and over all the earth, and over every creeping thing that creepeth upon the earth.','God said, "Let''s make man in our image, after our likeness. Let them have dominion over the fish of the sea, and over the birds of the sky, and over the livestock, and over all the earth, and over every creeping thing that creeps on the earth."'),
(1,1,27,'So God created man in his own image, in the image of God created he him; male and female created he them.','God created man in his own image. In God''s image he created him; male and female he created them.'),
(1,1,28,'And God blessed them, and God said unto them, Be fruitful, and multiply, and replenish the earth, and subdue it: and have dominion over the fish of the sea, and over the fowl of the air, and over every living thing that moveth upon the earth.','God blessed them. God said to them, "Be fruitful, multiply, fill the earth, and subdue it. Have dominion over the fish of the sea, over the birds of the sky, and over every living thing that moves on the earth."'),
(1,1,29,'And God said, Behold, I have given you every herb bearing seed, which is upon the face of all the earth, and every tree, in the which is the fruit of a tree yielding seed; to you it shall be for meat.','God said, "Behold, I have given you every herb yielding seed, which is on the surface of all the earth, and every tree, which bears fruit yielding seed. It will be your food.'),
(1,1,30,'And to every beast of the earth, and to every fowl of the air, and to every thing that creepeth upon the earth, wherein there is life, I have given every green herb for meat: and it was so.','To every animal of the earth, and to every bird of the sky, and to everything that creeps on the earth, in which there is life, I have given every green herb for food;" and it was so.'),
(1,1,31,'And God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.','God saw everything that he had made, and, behold, it was very good. There was evening and there was morning, a sixth day.');

-- Genesis 2
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(1,2,1,'Thus the heavens and the earth were finished, and all the host of them.',NULL),
(1,2,2,'And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.',NULL),
(1,2,3,'And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.',NULL),
(1,2,4,'These are the generations of the heavens and of the earth when they were created, in the day that the LORD God made the earth and the heavens,',NULL),
(1,2,5,'And every plant of the field before it was in the earth, and every herb of the field before it grew: for the LORD God had not caused it to rain upon the earth, and there was not a man to till the ground.',NULL),
(1,2,6,'But there went up a mist from the earth, and watered the whole face of the ground.',NULL),
(1,2,7,'And the LORD God formed man of the dust of the ground, and breathed into his nostrils the breath of life; and man became a living soul.',NULL),
(1,2,8,'And the LORD God planted a garden eastward in Eden; and there he put the man whom he had formed.',NULL),
(1,2,9,'And out of the ground made the LORD God to grow every tree that is pleasant to the sight, and good for food; the tree of life also in the midst of the garden, and the tree of knowledge of good and evil.',NULL),
(1,2,10,'And a river went out of Eden to water the garden; and from thence it was parted, and became into four heads.',NULL),
(1,2,11,'The name of the first is Pison: that is it which compasseth the whole land of Havilah, where there is gold;',NULL),
(1,2,12,'And the gold of that land is good: there is bdellium and the onyx stone.',NULL),
(1,2,13,'And the name of the second river is Gihon: the same is it that compasseth the whole land of Ethiopia.',NULL),
(1,2,14,'And the name of the third river is Hiddekel: that is it which goeth toward the east of Assyria. And the fourth river is Euphrates.',NULL),
(1,2,15,'And the LORD God took the man, and put him into the garden of Eden to dress it and to keep it.',NULL),
(1,2,16,'And the LORD God commanded the man, saying, Of every tree of the garden thou mayest freely eat:',NULL),
(1,2,17,'But of the tree of the knowledge of good and evil, thou shalt not eat of it: for in the day that thou eatest thereof thou shalt surely die.',NULL),
(1,2,18,'And the LORD God said, It is not good that the man should be alone; I will make him an help meet for him.',NULL),
(1,2,19,'And out of the ground the LORD God formed every beast of the field, and every fowl of the air; and brought them unto Adam to see what he would call them: and whatsoever Adam called every living creature, that was the name thereof.',NULL),
(1,2,20,'And Adam gave names to all cattle, and to the fowl of the air, and to every beast of the field; but for Adam there was not found an help meet for him.',NULL),
(1,2,21,'And the LORD God caused a deep sleep to fall upon Adam, and he slept: and he took one of his ribs, and closed up the flesh instead thereof;',NULL),
(1,2,22,'And the rib, which the LORD God had taken from man, made he a woman, and brought her unto the man.',NULL),
(1,2,23,'And Adam said, This is now bone of my bones, and flesh of my flesh: she shall be called Woman, because she was taken out of Man.',NULL),
(1,2,24,'Therefore shall a man leave his father and his mother, and shall cleave unto his wife: and they shall be one flesh.',NULL),
(1,2,25,'And they were both naked, the man and his wife, and were not ashamed.',NULL);

-- Genesis 3
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(1,3,1,'Now the serpent was more subtil than any beast of the field which the LORD God had made. And he said unto the woman, Yea, hath God said, Ye shall not eat of every tree of the garden?',NULL),
(1,3,2,'And the woman said unto the serpent, We may eat of the fruit of the trees of the garden:',NULL),
(1,3,3,'But of the fruit of the tree which is in the midst of the garden, God hath said, Ye shall not eat of it, neither shall ye touch it, lest ye die.',NULL),
(1,3,4,'And the serpent said unto the woman, Ye shall not surely die:',NULL),
(1,3,5,'For God doth know that in the day ye eat thereof, then your eyes shall be opened, and ye shall be as gods, knowing good and evil.',NULL),
(1,3,6,'And when the woman saw that the tree was good for food, and that it was pleasant to the eyes, and a tree to be desired to make one wise, she took of the fruit thereof, and did eat, and gave also unto her husband with her; and he did eat.',NULL),
(1,3,7,'And the eyes of them both were opened, and they knew that they were naked; and they sewed fig leaves together, and made themselves aprons.',NULL),
(1,3,8,'And they heard the voice of the LORD God walking in the garden in the cool of the day: and Adam and his wife hid themselves from the presence of the LORD God amongst the trees of the garden.',NULL),
(1,3,9,'And the LORD God called unto Adam, and said unto him, Where art thou?',NULL),
(1,3,10,'And he said, I heard thy voice in the garden, and I was afraid, because I was naked; and I hid myself.',NULL),
(1,3,11,'And he said, Who told thee that thou wast naked? Hast thou eaten of the tree, whereof I commanded thee that thou shouldest not eat?',NULL),
(1,3,12,'And the man said, The woman whom thou gavest to be with me, she gave me of the tree, and I did eat.',NULL),
(1,3,13,'And the LORD God said unto the woman, What is this that thou hast done? And the woman said, The serpent beguiled me, and I did eat.',NULL),
(1,3,14,'And the LORD God said unto the serpent, Because thou hast done this, thou art cursed above all cattle, and above every beast of the field; upon thy belly shalt thou go, and dust shalt thou eat all the days of thy life:',NULL),
(1,3,15,'And I will put enmity between thee and the woman, and between thy seed and her seed; it shall bruise thy head, and thou shalt bruise his heel.',NULL),
(1,3,16,'Unto the woman he said, I will greatly multiply thy sorrow and thy conception; in sorrow thou shalt bring forth children; and thy desire shall be to thy husband, and he shall rule over thee.',NULL),
(1,3,17,'And unto Adam he said, Because thou hast hearkened unto the voice of thy wife, and hast eaten of the tree, of which I commanded thee, saying, Thou shalt not eat of it: cursed is the ground for thy sake; in sorrow shalt thou eat of it all the days of thy life;',NULL),
(1,3,18,'Thorns also and thistles shall it bring forth to thee; and thou shalt eat the herb of the field;',NULL),
(1,3,19,'In the sweat of thy face shalt thou eat bread, till thou return unto the ground; for out of it wast thou taken: for dust thou art, and unto dust shalt thou return.',NULL),
(1,3,20,'And Adam called his wife''s name Eve; because she was the mother of all living.',NULL),
(1,3,21,'Unto Adam also and to his wife did the LORD God make coats of skins, and clothed them.',NULL),
(1,3,22,'And the LORD God said, Behold, the man is become as one of us, to know good and evil: and now, lest he put forth his hand, and take also of the tree of life, and eat, and live for ever:',NULL),
(1,3,23,'Therefore the LORD God sent him forth from the garden of Eden, to till the ground from whence he was taken.',NULL),
(1,3,24,'So he drove out the man; and he placed at the east of the garden of Eden Cherubims, and a flaming sword which turned every way, to keep the way of the tree of life.',NULL);

-- Genesis 4
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(1,4,1,'And Adam knew Eve his wife; and she conceived, and bare Cain, and said, I have gotten a man from the LORD.',NULL),
(1,4,2,'And she again bare his brother Abel. And Abel was a keeper of sheep, but Cain was a tiller of the ground.',NULL),
(1,4,3,'And in process of time it came to pass, that Cain brought of the fruit of the ground an offering unto the LORD.',NULL),
(1,4,4,'And Abel, he also brought of the firstlings of his flock and of the fat thereof. And the LORD had respect unto Abel and to his offering:',NULL),
(1,4,5,'But unto Cain and to his offering he had not respect. And Cain was very wroth, and his countenance fell.',NULL),
(1,4,6,'And the LORD said unto Cain, Why art thou wroth? and why is thy countenance fallen?',NULL),
(1,4,7,'If thou doest well, shalt thou not be accepted? and if thou doest not well, sin lieth at the door. And unto thee shall be his desire, and thou shalt rule over him.',NULL),
(1,4,8,'And Cain talked with Abel his brother: and it came to pass, when they were in the field, that Cain rose up against Abel his brother, and slew him.',NULL),
(1,4,9,'And the LORD said unto Cain, Where is Abel thy brother? And he said, I know not: Am I my brother''s keeper?',NULL),
(1,4,10,'And he said, What hast thou done? the voice of thy brother''s blood crieth unto me from the ground.',NULL),
(1,4,11,'And now art thou cursed from the earth, which hath opened her mouth to receive thy brother''s blood from thy hand;',NULL),
(1,4,12,'When thou tillest the ground, it shall not henceforth yield unto thee her strength; a fugitive and a vagabond shalt thou be in the earth.',NULL),
(1,4,13,'And Cain said unto the LORD, My punishment is greater than I can bear.',NULL),
(1,4,14,'Behold, thou hast driven me out this day from the face of the earth; and from thy face shall I be hid; and I shall be a fugitive and a vagabond in the earth; and it shall come to pass, that every one that findeth me shall slay me.',NULL),
(1,4,15,'And the LORD said unto him, Therefore whosoever slayeth Cain, vengeance shall be taken on him sevenfold. And the LORD set a mark upon Cain, lest any finding him should kill him.',NULL),
(1,4,16,'And Cain went out from the presence of the LORD, and dwelt in the land of Nod, on the east of Eden.',NULL),
(1,4,17,'And Cain knew his wife; and she conceived, and bare Enoch: and he builded a city, and called the name of the city, after the name of his son, Enoch.',NULL),
(1,4,18,'And unto Enoch was born Irad: and Irad begat Mehujael: and Mehujael begat Methusael: and Methusael begat Lamech.',NULL),
(1,4,19,'And Lamech took unto him two wives: the name of the one was Adah, and the name of the other Zillah.',NULL),
(1,4,20,'And Adah bare Jabal: he was the father of such as dwell in tents, and of such as have cattle.',NULL),
(1,4,21,'And his brother''s name was Jubal: he was the father of all such as handle the harp and organ.',NULL),
(1,4,22,'And Zillah, she also bare Tubalcain, an instructer of every artificer in brass and iron: and the sister of Tubalcain was Naamah.',NULL),
(1,4,23,'And Lamech said unto his wives, Adah and Zillah, Hear my voice; ye wives of Lamech, hearken unto my speech: for I have slain a man to my wounding, and a young man to my hurt.',NULL),
(1,4,24,'If Cain shall be avenged sevenfold, truly Lamech seventy and sevenfold.',NULL),
(1,4,25,'And Adam knew his wife again; and she bare a son, and called his name Seth: For God, said she, hath appointed me another seed instead of Abel, whom Cain slew.',NULL),
(1,4,26,'And to Seth, to him also there was born a son; and he called his name Enos: then began men to call upon the name of the LORD.',NULL);

-- Psalm 1
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(19,1,1,'Blessed is the man that walketh not in the counsel of the ungodly, nor standeth in the way of sinners, nor sitteth in the seat of the scornful.','Blessed is the man who doesn''t walk in the counsel of the wicked, nor stand on the path of sinners, nor sit in the seat of scoffers;'),
(19,1,2,'But his delight is in the law of the LORD; and in his law doth he meditate day and night.','but his delight is in Yahweh''s law. On his law he meditates day and night.'),
(19,1,3,'And he shall be like a tree planted by the rivers of water, that bringeth forth his fruit in his season; his leaf also shall not wither; and whatsoever he doeth shall prosper.','He will be like a tree planted by the streams of water, that produces its fruit in its season, whose leaf also does not wither. Whatever he does shall prosper.'),
(19,1,4,'The ungodly are not so: but are like the chaff which the wind driveth away.','The wicked are not so, but are like the chaff which the wind drives away.'),
(19,1,5,'Therefore the ungodly shall not stand in the judgment, nor sinners in the congregation of the righteous.','Therefore the wicked shall not stand in the judgment, nor sinners in the congregation of the righteous.'),
(19,1,6,'For the LORD knoweth the way of the righteous: but the way of the ungodly shall perish.','For Yahweh knows the way of the righteous, but the way of the wicked shall perish.');

-- Psalm 23
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(19,23,1,'The LORD is my shepherd; I shall not want.','Yahweh is my shepherd; I shall lack nothing.'),
(19,23,2,'He maketh me to lie down in green pastures: he leadeth me beside the still waters.','He makes me lie down in green pastures. He leads me beside still waters.'),
(19,23,3,'He restoreth my soul: he leadeth me in the paths of righteousness for his name''s sake.','He restores my soul. He guides me in the paths of righteousness for his name''s sake.'),
(19,23,4,'Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.','Even though I walk through the valley of the shadow of death, I will fear no evil, for you are with me. Your rod and your staff, they comfort me.'),
(19,23,5,'Thou preparest a table before me in the presence of mine enemies: thou anointest my head with oil; my cup runneth over.','You prepare a table before me in the presence of my enemies. You anoint my head with oil. My cup runs over.'),
(19,23,6,'Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever.','Surely goodness and loving kindness shall follow me all the days of my life, and I will dwell in Yahweh''s house forever.');

-- Matthew 16
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(40,16,1,'The Pharisees also with the Sadducees came, and tempting desired him that he would shew them a sign from heaven.',NULL),
(40,16,2,'He answered and said unto them, <r>When it is evening, ye say, It will be fair weather: for the sky is red.</r>',NULL),
(40,16,3,'<r>And in the morning, It will be foul weather to day: for the sky is red and lowring. O ye hypocrites, ye can discern the face of the sky; but can ye not discern the signs of the times?</r>',NULL),
(40,16,4,'<r>A wicked and adulterous generation seeketh after a sign; and there shall no sign be given unto it, but the sign of the prophet Jonas.</r> And he left them, and departed.',NULL),
(40,16,5,'And when his disciples were come to the other side, they had forgotten to take bread.',NULL),
(40,16,6,'Then Jesus said unto them, <r>Take heed and beware of the leaven of the Pharisees and of the Sadducees.</r>',NULL),
(40,16,7,'And they reasoned among themselves, saying, It is because we have taken no bread.',NULL),
(40,16,8,'Which when Jesus perceived, he said unto them, <r>O ye of little faith, why reason ye among yourselves, because ye have brought no bread?</r>',NULL),
(40,16,9,'<r>Do ye not yet understand, neither remember the five loaves of the five thousand, and how many baskets ye took up?</r>',NULL),
(40,16,10,'<r>Neither the seven loaves of the four thousand, and how many baskets ye took up?</r>',NULL),
(40,16,11,'<r>How is it that ye do not understand that I spake it not to you concerning bread, that ye should beware of the leaven of the Pharisees and of the Sadducees?</r>',NULL),
(40,16,12,'Then understood they how that he bade them not beware of the leaven of bread, but of the doctrine of the Pharisees and of the Sadducees.',NULL),
(40,16,13,'When Jesus came into the coasts of Caesarea Philippi, he asked his disciples, saying, <r>Whom do men say that I the Son of man am?</r>','Now when Jesus came into the parts of Caesarea Philippi, he asked his disciples, saying, "<r>Who do men say that I, the Son of Man, am?</r>"'),
(40,16,14,'And they said, Some say that thou art John the Baptist: some, Elias; and others, Jeremias, or one of the prophets.','They said, "Some say John the Baptizer, some, Elijah, and others, Jeremiah, or one of the prophets."'),
(40,16,15,'He saith unto them, <r>But whom say ye that I am?</r>','He said to them, "<r>But who do you say that I am?</r>"'),
(40,16,16,'And Simon Peter answered and said, Thou art the Christ, the Son of the living God.','Simon Peter answered, "You are the Christ, the Son of the living God."'),
(40,16,17,'And Jesus answered and said unto him, <r>Blessed art thou, Simon Barjona: for flesh and blood hath not revealed it unto thee, but my Father which is in heaven.</r>','Jesus answered him, "<r>Blessed are you, Simon Bar Jonah, for flesh and blood has not revealed this to you, but my Father who is in heaven.</r>'),
(40,16,18,'<r>And I say also unto thee, That thou art Peter, and upon this rock I will build my church; and the gates of hell shall not prevail against it.</r>','<r>I also tell you that you are Peter, and on this rock I will build my assembly, and the gates of Hades will not prevail against it.</r>'),
(40,16,19,'<r>And I will give unto thee the keys of the kingdom of heaven: and whatsoever thou shalt bind on earth shall be bound in heaven: and whatsoever thou shalt loose on earth shall be loosed in heaven.</r>','<r>I will give to you the keys of the Kingdom of Heaven, and whatever you bind on earth will be bound in heaven; and whatever you release on earth will be released in heaven.</r>"'),
(40,16,20,'Then charged he his disciples that they should tell no man that he was Jesus the Christ.',NULL),
(40,16,21,'From that time forth began Jesus to shew unto his disciples, how that he must go unto Jerusalem, and suffer many things of the elders and chief priests and scribes, and be killed, and be raised again the third day.',NULL),
(40,16,22,'Then Peter took him, and began to rebuke him, saying, Be it far from thee, Lord: this shall not be unto thee.',NULL),
(40,16,23,'But he turned, and said unto Peter, <r>Get thee behind me, Satan: thou art an offence unto me: for thou savourest not the things that be of God, but those that be of men.</r>',NULL),
(40,16,24,'Then said Jesus unto his disciples, <r>If any man will come after me, let him deny himself, and take up his cross, and follow me.</r>','Then Jesus said to his disciples, "<r>If anyone desires to come after me, let him deny himself, and take up his cross, and follow me.</r>'),
(40,16,25,'<r>For whosoever will save his life shall lose it: and whosoever will lose his life for my sake shall find it.</r>','<r>For whoever desires to save his life will lose it, and whoever will lose his life for my sake will find it.</r>'),
(40,16,26,'<r>For what is a man profited, if he shall gain the whole world, and lose his own soul? or what shall a man give in exchange for his soul?</r>','<r>For what will it profit a man, if he gains the whole world, and forfeits his life? Or what will a man give in exchange for his life?</r>'),
(40,16,27,'<r>For the Son of man shall come in the glory of his Father with his angels; and then he shall reward every man according to his works.</r>',NULL),
(40,16,28,'<r>Verily I say unto you, There be some standing here, which shall not taste of death, till they see the Son of man coming in his kingdom.</r>',NULL);

-- John 3
INSERT INTO _verse (book, chap, verse, kj, nt) VALUES
(43,3,1,'There was a man of the Pharisees, named Nicodemus, a ruler of the Jews:','Now there was a man of the Pharisees named Nicodemus, a ruler of the Jews.'),
(43,3,2,'The same came to Jesus by night, and said unto him, Rabbi, we know that thou art a teacher come from God: for no man can do these miracles that thou doest, except God be with him.','He came to Jesus by night, and said to him, "Rabbi, we know that you are a teacher come from God, for no one can do these signs that you do, unless God is with him."'),
(43,3,3,'Jesus answered and said unto him, <r>Verily, verily, I say unto thee, Except a man be born again, he cannot see the kingdom of God.</r>','Jesus answered him, "<r>Most certainly, I tell you, unless one is born anew, he can''t see God''s Kingdom.</r>"'),
(43,3,4,'Nicodemus saith unto him, How can a man be born when he is old? can he enter the second time into his mother''s womb, and be born?','Nicodemus said to him, "How can a man be born when he is old? Can he enter a second time into his mother''s womb, and be born?"'),
(43,3,5,'Jesus answered, <r>Verily, verily, I say unto thee, Except a man be born of water and of the Spirit, he cannot enter into the kingdom of God.</r>','Jesus answered, "<r>Most certainly I tell you, unless one is born of water and spirit, he can''t enter into God''s Kingdom.</r>'),
(43,3,6,'<r>That which is born of the flesh is flesh; and that which is born of the Spirit is spirit.</r>','<r>That which is born of the flesh is flesh. That which is born of the Spirit is spirit.</r>'),
(43,3,7,'<r>Marvel not that I said unto thee, Ye must be born again.</r>','<r>Don''t marvel that I said to you, ''You must be born anew.''</r>'),
(43,3,8,'<r>The wind bloweth where it listeth, and thou hearest the sound thereof, but canst not tell whence it cometh, and whither it goeth: so is every one that is born of the Spirit.</r>','<r>The wind blows where it wants to, and you hear its sound, but don''t know where it comes from and where it is going. So is everyone who is born of the Spirit.</r>"'),
(43,3,9,'Nicodemus answered and said unto him, How can these things be?','Nicodemus answered him, "How can these things be?"'),
(43,3,10,'Jesus answered and said unto him, <r>Art thou a master of Israel, and knowest not these things?</r>','Jesus answered him, "<r>Are you the teacher of Israel, and don''t understand these things?</r>'),
(43,3,11,'<r>Verily, verily, I say unto thee, We speak that we do know, and testify that we have seen; and ye receive not our witness.</r>','<r>Most certainly I tell you, we speak that which we know, and testify of that which we have seen, and you don''t receive our witness.</r>'),
(43,3,12,'<r>If I have told you earthly things, and ye believe not, how shall ye believe, if I tell you of heavenly things?</r>','<r>If I told you earthly things and you don''t believe, how will you believe if I tell you heavenly things?</r>'),
(43,3,13,'<r>And no man hath ascended up to heaven, but he that came down from heaven, even the Son of man which is in heaven.</r>','<r>No one has ascended into heaven but he who descended out of heaven, the Son of Man, who is in heaven.</r>'),
(43,3,14,'<r>And as Moses lifted up the serpent in the wilderness, even so must the Son of man be lifted up:</r>','<r>As Moses lifted up the serpent in the wilderness, even so must the Son of Man be lifted up,</r>'),
(43,3,15,'<r>That whosoever believeth in him should not perish, but have eternal life.</r>','<r>that whoever believes in him should not perish, but have eternal life.</r>'),
(43,3,16,'<r>For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.</r>','<r>For God so loved the world, that he gave his one and only Son, that whoever believes in him should not perish, but have eternal life.</r>'),
(43,3,17,'<r>For God sent not his Son into the world to condemn the world; but that the world through him might be saved.</r>','<r>For God didn''t send his Son into the world to judge the world, but that the world should be saved through him.</r>'),
(43,3,18,'<r>He that believeth on him is not condemned: but he that believeth not is condemned already, because he hath not believed in the name of the only begotten Son of God.</r>','<r>He who believes in him is not judged. He who doesn''t believe has been judged already, because he has not believed in the name of the one and only Son of God.</r>'),
(43,3,19,'<r>And this is the condemnation, that light is come into the world, and men loved darkness rather than light, because their deeds were evil.</r>','<r>This is the judgment, that the light has come into the world, and men loved the darkness rather than the light; for their works were evil.</r>'),
(43,3,20,'<r>For every one that doeth evil hateth the light, neither cometh to the light, lest his deeds should be reproved.</r>','<r>For everyone who does evil hates the light, and doesn''t come to the light, lest his works would be exposed.</r>'),
(43,3,21,'<r>But he that doeth truth cometh to the light, that his deeds may be made manifest, that they are wrought in God.</r>','<r>But he who does the truth comes to the light, that his works may be revealed, that they have been done in God.</r>"'),
(43,3,22,'After these things came Jesus and his disciples into the land of Judaea; and there he tarried with them, and baptized.',NULL),
(43,3,23,'And John also was baptizing in Aenon near to Salim, because there was much water there: and they came, and were baptized.',NULL),
(43,3,24,'For John was not yet cast into prison.',NULL),
(43,3,25,'Then there arose a question between some of John''s disciples and the Jews about purifying.',NULL),
(43,3,26,'And they came unto John, and said unto him, Rabbi, he that was with thee beyond Jordan, to whom thou barest witness, behold, the same baptizeth, and all men come to him.',NULL),
(43,3,27,'John answered and said, A man can receive nothing, except it be given him from heaven.',NULL),
(43,3,28,'Ye yourselves bear me witness, that I said, I am not the Christ, but that I am sent before him.',NULL),
(43,3,29,'He that hath the bride is the bridegroom: but the friend of the bridegroom, which standeth and heareth him, rejoiceth greatly because of the bridegroom''s voice: this my joy therefore is fulfilled.',NULL),
(43,3,30,'He must increase, but I must decrease.',NULL),
(43,3,31,'He that cometh from above is above all: he that is of the earth is earthly, and speaketh of the earth: he that cometh from heaven is above all.',NULL),
(43,3,32,'And what he hath seen and heard, that he testifieth; and no man receiveth his testimony.',NULL),
(43,3,33,'He that hath received his testimony hath set to his seal that God is true.',NULL),
(43,3,34,'For he whom God hath sent speaketh the words of God: for God giveth not the Spirit by measure unto him.',NULL),
(43,3,35,'The Father loveth the Son, and hath given all things into his hand.',NULL),
(43,3,36,'He that believeth on the Son hath everlasting life: and he that believeth not the Son shall not see life; but the wrath of God abideth on him.',NULL);

-- Build the verse rows. Korean placeholders: rv '창세기 1장 2절 말씀입니다.', ko '창세기 1:2 본문';
-- verses whose kj text has <r> get a red-letter part in rv and ko as well.
INSERT INTO `bible7_phrase` (`unit_id`, `unit_code`, `unit_jeol`,
    `stitle_rv`, `phrase_rv`, `stitle_ko`, `phrase_ko`,
    `stitle_kj`, `phrase_kj`, `stitle_nt`, `phrase_nt`)
SELECT v.book * 1000000 + v.chap * 1000 + v.verse,
       v.book * 1000 + v.chap,
       v.verse,
       CASE v.verse WHEN 1 THEN c.t_rv ELSE '' END,
       c.name_ko || ' ' || v.chap || c.unit_ko || ' ' || v.verse || '절 '
         || CASE WHEN instr(v.kj, '<r>') > 0 THEN '<r>예수님의 말씀입니다.</r>' ELSE '말씀입니다.' END,
       CASE v.verse WHEN 1 THEN c.t_ko ELSE '' END,
       c.name_ko || ' ' || v.chap || ':' || v.verse || ' 본문'
         || CASE WHEN instr(v.kj, '<r>') > 0 THEN ' <r>예수님 말씀</r>' ELSE '' END,
       CASE v.verse WHEN 1 THEN c.t_kj ELSE '' END,
       v.kj,
       CASE v.verse WHEN 1 THEN c.t_nt ELSE '' END,
       coalesce(v.nt, c.name_en || ' ' || v.chap || ':' || v.verse || ' (NT placeholder)')
FROM _verse AS v JOIN _chap AS c USING (book, chap)
ORDER BY 1;

---------------------------------------------------------------------------------------------
-- bible_dictionary / bible_code_phrase: original-language word study (NewDictionary.kt).
-- Columns are exactly those the dictionary screens query. Every value is read with getString.
---------------------------------------------------------------------------------------------
CREATE TABLE `bible_dictionary` (
  `strong_code`            TEXT PRIMARY KEY,          -- 'H' + number = Hebrew, otherwise Greek
  `headword`               TEXT NOT NULL DEFAULT '',  -- word in the original script
  `pronunciation`          TEXT NOT NULL DEFAULT '',
  `number_of_use`          INTEGER NOT NULL DEFAULT 0, -- approximate occurrence count
  `korean_sound`           TEXT NOT NULL DEFAULT '',
  `grammer_link`           TEXT NOT NULL DEFAULT '',  -- grammatical form
  `related_phrase_link`    TEXT NOT NULL DEFAULT '',  -- related Strong's codes
  `word_root_link`         TEXT NOT NULL DEFAULT '',  -- root Strong's code, '' if none
  `word_class`             TEXT NOT NULL DEFAULT '',  -- part of speech
  `explanation_link_style` TEXT NOT NULL DEFAULT ''   -- short meaning (HTML fragment)
);
INSERT INTO `bible_dictionary` VALUES
('H7225', 'רֵאשִׁית', 'ray-sheeth''',  51,   '레쉬트', '명사 여성 단수',   'H7218, H7223', 'H7218', '명사', '<p>처음, 시작, 첫 열매</p>'),
('H1254', 'בָּרָא',   'baw-raw''',     54,   '바라',   '동사 칼 완료',     '',             '',      '동사', '<p>창조하다, 지어내다</p>'),
('H430',  'אֱלֹהִים', 'el-o-heem''',   2606, '엘로힘', '명사 남성 복수',   'H410, H433',   'H433',  '명사', '<p>하나님, 신</p>'),
('H8064', 'שָׁמַיִם', 'shaw-mah''-yim', 420, '샤마임', '명사 남성 쌍수',   'H8065',        '',      '명사', '<p>하늘, 하늘들</p>'),
('H776',  'אֶרֶץ',    'eh''-rets',     2504, '에레츠', '명사 여성 단수',   'H772',         '',      '명사', '<p>땅, 육지, 나라</p>'),
('H8414', 'תֹּהוּ',   'to''-hoo',      20,   '토후',   '명사 남성 단수',   'H922',         '',      '명사', '<p>혼돈, 형태 없음, 황폐</p>'),
('H922',  'בֹּהוּ',   'bo''-hoo',      3,    '보후',   '명사 남성 단수',   'H8414',        '',      '명사', '<p>공허, 텅 빔</p>'),
('H2822', 'חֹשֶׁךְ',  'kho-shek''',    80,   '호셰크', '명사 남성 단수',   'H2821',        'H2821', '명사', '<p>어둠, 흑암</p>'),
('H8415', 'תְּהוֹם',  'teh-home''',    36,   '테홈',   '명사 공성 단수',   'H1949',        'H1949', '명사', '<p>깊음, 깊은 물</p>'),
('H7307', 'רוּחַ',    'roo''-akh',     378,  '루아흐', '명사 여성 단수',   'H7306',        'H7306', '명사', '<p>영, 바람, 숨</p>'),
('H7363', 'רָחַף',    'raw-khaf''',    3,    '라하프', '동사 피엘 분사',   '',             '',      '동사', '<p>운행하다, 날개를 펴고 머물다</p>'),
('H4325', 'מַיִם',    'mah''-yim',     582,  '마임',   '명사 남성 복수',   '',             '',      '명사', '<p>물, 수면</p>'),
('H559',  'אָמַר',    'aw-mar''',      5308, '아마르', '동사 칼 미완료',   'H561, H562',   '',      '동사', '<p>말하다, 이르다</p>'),
('H1961', 'הָיָה',    'haw-yaw''',     3561, '하야',   '동사 칼 미완료',   'H1933',        'H1933', '동사', '<p>있다, 되다, 일어나다</p>'),
('H216',  'אוֹר',     'ore',           120,  '오르',   '명사 공성 단수',   'H215',         'H215',  '명사', '<p>빛, 광명</p>');

CREATE TABLE `bible_code_phrase` (
  `unit_id`      INTEGER NOT NULL,   -- joins bible7_phrase.unit_id
  `unit_code`    INTEGER NOT NULL,   -- book*1000 + chapter
  `unit_jeol`    INTEGER NOT NULL,   -- verse
  `unit_idx`     INTEGER NOT NULL,   -- book index (1 = Genesis), indexes the book-name arrays
  `phrase_order` INTEGER NOT NULL,   -- word position in the verse
  `strong_code`  TEXT NOT NULL,      -- joins bible_dictionary.strong_code
  `phrase`       TEXT NOT NULL DEFAULT '',  -- the word as found in phrase_rv (gets highlighted)
  PRIMARY KEY (`unit_id`, `phrase_order`)
);
CREATE INDEX `idx_bible_code_phrase_strong` ON `bible_code_phrase` (`strong_code`, `unit_idx`);
CREATE INDEX `idx_bible_code_phrase_code_jeol` ON `bible_code_phrase` (`unit_code`, `unit_jeol`);

INSERT INTO `bible_code_phrase` (`unit_id`, `unit_code`, `unit_jeol`, `unit_idx`, `phrase_order`, `strong_code`, `phrase`)
SELECT column1, column1 / 1000, column1 % 1000, column1 / 1000000, column2, column3, column4
FROM (VALUES
  (1001001, 1, 'H7225', '태초'),   (1001001, 2, 'H430',  '하나님'), (1001001, 3, 'H8064', '하늘'),
  (1001001, 4, 'H776',  '땅'),     (1001001, 5, 'H1254', '창조'),
  (1001002, 1, 'H776',  '땅'),     (1001002, 2, 'H8414', '혼돈'),   (1001002, 3, 'H922',  '공허'),
  (1001002, 4, 'H2822', '흑암'),   (1001002, 5, 'H8415', '깊음'),   (1001002, 6, 'H430',  '하나님'),
  (1001002, 7, 'H7307', '영'),     (1001002, 8, 'H4325', '수면'),   (1001002, 9, 'H7363', '운행'),
  (1001003, 1, 'H430',  '하나님'), (1001003, 2, 'H559',  '이르시되'), (1001003, 3, 'H216', '빛'),
  (1001003, 4, 'H1961', '있으라')
);

-- The rv placeholder of a tagged verse lists its tagged words, so each `phrase` is found in
-- phrase_rv, e.g. '창세기 1장 1절 말씀입니다. (태초 · 하나님 · 하늘 · 땅 · 창조)'.
UPDATE `bible7_phrase` SET `phrase_rv` = `phrase_rv` || ' (' || k.words || ')'
FROM (SELECT unit_id, group_concat(phrase, ' · ') AS words
      FROM (SELECT unit_id, phrase FROM bible_code_phrase ORDER BY unit_id, phrase_order)
      GROUP BY unit_id) AS k
WHERE k.unit_id = `bible7_phrase`.`unit_id`;

---------------------------------------------------------------------------------------------
-- today_words: the daily-word alarm (BReceiverAlarm) draws tw_no at random from 1..1677.
-- tw_id is passed on as the notification's "bname" and shown as "말씀365 - <tw_id>", so it
-- holds the readable passage name, e.g. '창세기 1:1-3'.
-- Row i uses chapter (i-1) % 8 in order, start verse cycling through that chapter, range of
-- up to three verses.
---------------------------------------------------------------------------------------------
CREATE TABLE `today_words` (
  `tw_no`     INTEGER PRIMARY KEY,
  `tw_id`     TEXT,
  `tw_code`   INTEGER,   -- unit_code
  `tw_jeol_s` INTEGER,   -- first verse
  `tw_jeol_e` INTEGER    -- last verse
);
INSERT INTO `today_words` (`tw_no`, `tw_id`, `tw_code`, `tw_jeol_s`, `tw_jeol_e`)
WITH RECURSIVE
  n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 1677),
  ch(k, book, chap, nverse, name_ko) AS (
    SELECT row_number() OVER (ORDER BY book, chap) - 1, book, chap, nverse, name_ko FROM _chap),
  r(i, book, chap, name_ko, s, e) AS (
    SELECT i, book, chap, name_ko,
           ((i - 1) / 8) % nverse + 1,
           min(((i - 1) / 8) % nverse + 3, nverse)
    FROM n JOIN ch ON ch.k = (i - 1) % 8)
SELECT i,
       name_ko || ' ' || chap || ':' || s || CASE WHEN e > s THEN '-' || e ELSE '' END,
       book * 1000 + chap, s, e
FROM r ORDER BY i;

---------------------------------------------------------------------------------------------
-- one_line_thanks: 270 prompts, ot_no 1..270 (rotated by the thanksgiving alarm).
---------------------------------------------------------------------------------------------
CREATE TABLE `one_line_thanks` (
  `ot_no`  INTEGER PRIMARY KEY,
  `ot_txt` TEXT
);
INSERT INTO `one_line_thanks` (`ot_no`, `ot_txt`)
WITH RECURSIVE
  n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 270),
  p(k, txt) AS (VALUES
    (0, '오늘 감사한 일 한 가지를 적어 보세요.'),
    (1, '오늘 고마웠던 사람 한 명을 떠올려 보세요.'),
    (2, '오늘 받은 작은 은혜 하나를 기억해 보세요.'),
    (3, '평범한 일상 가운데 감사할 것을 찾아 보세요.'),
    (4, '오늘 읽은 말씀 중 감사한 구절을 적어 보세요.'),
    (5, '어려움 속에서도 감사할 이유 하나를 찾아 보세요.'))
SELECT i, '감사 묵상 ' || i || ': ' || txt
FROM n JOIN p ON p.k = (i - 1) % 6
ORDER BY i;

---------------------------------------------------------------------------------------------
-- tong_read: 150-day plan through the whole Bible (1189 chapters, about 8 a day),
-- tr_no 1..150 (rotated by the reading alarm), e.g. '통독 150일 중 1일째: 창세기 1-7장'.
---------------------------------------------------------------------------------------------
-- Book names and chapter counts as in CC._arrBname / CC._arrJangSu.
CREATE TEMP TABLE _book (idx INTEGER PRIMARY KEY, name_ko TEXT NOT NULL, nchap INTEGER NOT NULL);
INSERT INTO _book VALUES
( 1,'창세기',50),( 2,'출애굽기',40),( 3,'레위기',27),( 4,'민수기',36),( 5,'신명기',34),
( 6,'여호수아',24),( 7,'사사기',21),( 8,'룻기',4),( 9,'사무엘상',31),(10,'사무엘하',24),
(11,'열왕기상',22),(12,'열왕기하',25),(13,'역대상',29),(14,'역대하',36),(15,'에스라',10),
(16,'느헤미야',13),(17,'에스더',10),(18,'욥기',42),(19,'시편',150),(20,'잠언',31),
(21,'전도서',12),(22,'아가',8),(23,'이사야',66),(24,'예레미야',52),(25,'예레미야애가',5),
(26,'에스겔',48),(27,'다니엘',12),(28,'호세아',14),(29,'요엘',3),(30,'아모스',9),
(31,'오바댜',1),(32,'요나',4),(33,'미가',7),(34,'나훔',3),(35,'하박국',3),
(36,'스바냐',3),(37,'학개',2),(38,'스가랴',14),(39,'말라기',4),(40,'마태복음',28),
(41,'마가복음',16),(42,'누가복음',24),(43,'요한복음',21),(44,'사도행전',28),(45,'로마서',16),
(46,'고린도전서',16),(47,'고린도후서',13),(48,'갈라디아서',6),(49,'에베소서',6),(50,'빌립보서',4),
(51,'골로새서',4),(52,'데살로니가전서',5),(53,'데살로니가후서',3),(54,'디모데전서',6),(55,'디모데후서',4),
(56,'디도서',3),(57,'빌레몬서',1),(58,'히브리서',13),(59,'야고보서',5),(60,'베드로전서',5),
(61,'베드로후서',3),(62,'요한1서',5),(63,'요한2서',1),(64,'요한3서',1),(65,'유다서',1),
(66,'요한계시록',22);

CREATE TABLE `tong_read` (
  `tr_no`  INTEGER PRIMARY KEY,
  `tr_txt` TEXT
);
INSERT INTO `tong_read` (`tr_no`, `tr_txt`)
WITH RECURSIVE
  d(day) AS (SELECT 1 UNION ALL SELECT day + 1 FROM d WHERE day < 150),
  tot(n) AS (SELECT sum(nchap) FROM _book),
  -- bk.before = chapters in all earlier books; chapter g of the Bible (1-based) lies in the
  -- book with before < g <= before + nchap, as chapter g - before.
  bk AS (SELECT idx, name_ko, nchap, sum(nchap) OVER (ORDER BY idx) - nchap AS before,
                CASE idx WHEN 19 THEN '편' ELSE '장' END AS u
         FROM _book),
  rng(day, g_s, g_e) AS (SELECT day, (day - 1) * n / 150 + 1, day * n / 150 FROM d, tot),
  se AS (SELECT r.day,
                b1.idx AS i1, b1.name_ko AS n1, b1.u AS u1, r.g_s - b1.before AS c1,
                b2.idx AS i2, b2.name_ko AS n2, b2.u AS u2, r.g_e - b2.before AS c2
         FROM rng AS r
         JOIN bk AS b1 ON r.g_s > b1.before AND r.g_s <= b1.before + b1.nchap
         JOIN bk AS b2 ON r.g_e > b2.before AND r.g_e <= b2.before + b2.nchap)
SELECT day,
       '통독 150일 중 ' || day || '일째: ' ||
       CASE WHEN i1 = i2
            THEN n1 || ' ' || c1 || CASE WHEN c2 > c1 THEN '-' || c2 ELSE '' END || u1
            ELSE n1 || ' ' || c1 || u1 || ' - ' || n2 || ' ' || c2 || u2
       END
FROM se ORDER BY day;

---------------------------------------------------------------------------------------------
-- audio_startpoint: where each verse starts in a chapter audio file, version 'rv' only.
-- f_name = 'rv_' || unit_code || '.fenvavel'. MusicWidgetProvider reads stime with
-- toDouble() * 1000 and compares it with the player position in milliseconds, so stime is
-- in SECONDS (as text). Sample timing: verse n starts at (n - 1) * 3 s.
---------------------------------------------------------------------------------------------
CREATE TABLE `audio_startpoint` (
  `f_name`    TEXT NOT NULL,
  `unit_jeol` INTEGER NOT NULL,
  `stime`     TEXT NOT NULL,
  PRIMARY KEY (`f_name`, `unit_jeol`)
);
INSERT INTO `audio_startpoint` (`f_name`, `unit_jeol`, `stime`)
SELECT 'rv_' || `unit_code` || '.fenvavel', `unit_jeol`, CAST((`unit_jeol` - 1) * 3 AS TEXT)
FROM `bible7_phrase` ORDER BY `unit_id`;

COMMIT;
