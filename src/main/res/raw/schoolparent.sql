CREATE TABLE IF NOT EXISTS SchoolParent (uemail TEXT, student_name TEXT, mute TEXT, ulogin TEXT, school_id TEXT, student_id TEXT)
