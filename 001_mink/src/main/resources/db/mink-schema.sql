-- MariaDB / MySQL schema of the server database (UTF-8). Dates are yyyyMMddHHmmss text.

CREATE TABLE IF NOT EXISTS miaps_user (
    user_no      BIGINT       NOT NULL PRIMARY KEY,
    user_id      VARCHAR(100) NOT NULL,
    user_pw      VARCHAR(200),
    user_nm      VARCHAR(200),
    email_addr   VARCHAR(200),
    phone_no1    VARCHAR(50),
    phone_no2    VARCHAR(50),
    admin_yn     CHAR(1)      DEFAULT 'N',
    delete_yn    CHAR(1)      DEFAULT 'N',
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

-- keys of new users (MySQL auto increment, CommonDao.getPrimaryKey("miaps_user"))
CREATE TABLE IF NOT EXISTS miaps_user_pk (
    user_no      BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_time  BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_user_group_member (
    grp_id       VARCHAR(100) NOT NULL,
    user_no      BIGINT       NOT NULL,
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    PRIMARY KEY (grp_id, user_no)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_license (
    license_id      VARCHAR(200) NOT NULL PRIMARY KEY,
    user_no         BIGINT,
    device_id       VARCHAR(200),
    assign_dt       VARCHAR(14),
    assign_user_no  BIGINT,
    create_dt       VARCHAR(14),
    create_user_no  BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_device (
    device_id      VARCHAR(200) NOT NULL PRIMARY KEY,
    model_no       VARCHAR(100),
    phone_no       VARCHAR(50),
    os_tp          VARCHAR(50),
    os_nm          VARCHAR(100),
    os_version     VARCHAR(50),
    wifi_mac_addr  VARCHAR(50),
    active_st      CHAR(1)      DEFAULT 'Y',
    delete_yn      CHAR(1)      DEFAULT 'N',
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_user_device (
    user_no         BIGINT       NOT NULL,
    device_id       VARCHAR(200) NOT NULL,
    last_access_dt  VARCHAR(14),
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    PRIMARY KEY (user_no, device_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_push_task (
    task_id      BIGINT       NOT NULL PRIMARY KEY,
    task_nm      VARCHAR(200),
    task_desc    VARCHAR(1000),
    package_nm   VARCHAR(200),
    task_url     VARCHAR(1000),
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_push_setting (
    device_id      VARCHAR(200) NOT NULL,
    task_id        BIGINT       NOT NULL,
    package_nm     VARCHAR(200),
    service_tp     VARCHAR(50),
    push_token     VARCHAR(1000),
    push_yn        CHAR(1)      DEFAULT 'Y',
    app_bundle_id  VARCHAR(200),
    phone_number   VARCHAR(50),
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14),
    PRIMARY KEY (device_id, task_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_push_setting_time (
    device_id    VARCHAR(200) NOT NULL,
    task_id      BIGINT       NOT NULL,
    sun_yn       CHAR(1), mon_yn CHAR(1), tue_yn CHAR(1), wed_yn CHAR(1),
    thu_yn       CHAR(1), fri_yn CHAR(1), sat_yn CHAR(1),
    time_from    VARCHAR(4),
    time_to      VARCHAR(4),
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14),
    PRIMARY KEY (device_id, task_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_device_log (
    log_id        BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    log_tm        BIGINT,
    log_tp        VARCHAR(50),
    device_id     VARCHAR(200),
    user_no       BIGINT,
    target_url    VARCHAR(500),
    start_tm      VARCHAR(30),
    end_tm        VARCHAR(30),
    intervals     BIGINT,
    result_cd     VARCHAR(20),
    error_dtl     TEXT,
    requests      TEXT,
    responses     TEXT,
    log_year      VARCHAR(4),
    log_month     VARCHAR(2),
    log_date      VARCHAR(2),
    package_nm    VARCHAR(200),
    platform_cd   VARCHAR(20),
    version_nm    VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

-- issue 13: apps, their versions and files, downloads, evaluations, categories and app roles; key counters

-- counter rows of the other tables' keys (CommonDao.getPrimaryKey: updateMysqlId, insertMysqlId, selectMysqlId)
CREATE TABLE IF NOT EXISTS miaps_table_id (
    table_nm     VARCHAR(100) NOT NULL PRIMARY KEY,
    currval      BIGINT       NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- platform_cd: 2000012 Android phone, 2000022 Android tablet, 2000013 iPhone, 2000023 iPad
CREATE TABLE IF NOT EXISTS miaps_app (
    app_id            BIGINT       NOT NULL PRIMARY KEY,
    app_nm            VARCHAR(200),
    app_desc          TEXT,
    package_nm        VARCHAR(200),
    platform_cd       VARCHAR(20),
    public_yn         CHAR(1)      DEFAULT 'Y',
    small_icon        LONGBLOB,
    small_icon_nm     VARCHAR(500),
    big_icon          LONGBLOB,
    big_icon_nm       VARCHAR(500),
    android_package   VARCHAR(200),
    android_activity  VARCHAR(200),
    reg_st            VARCHAR(20),
    email_addr        VARCHAR(200),
    phone_no          VARCHAR(50),
    launcher_yn       CHAR(1)      DEFAULT 'N',
    delete_yn         CHAR(1)      DEFAULT 'N',
    mainapp_yn        CHAR(1)      DEFAULT 'N',
    mainapp_id        BIGINT,
    supplier_nm       VARCHAR(200),
    app_scheme        VARCHAR(500),
    update_yn         CHAR(1)      DEFAULT 'N',
    ext_app_id        VARCHAR(200),
    app_url           VARCHAR(1000),
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    upd_no            BIGINT,
    upd_dt            VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_version (
    app_id            BIGINT       NOT NULL,
    version_no        INT          NOT NULL,
    version_nm        VARCHAR(100),
    version_desc      TEXT,
    app_file_nm       VARCHAR(500),
    app_file          LONGBLOB,
    manifest_file_nm  VARCHAR(500),
    manifest_file     LONGBLOB,
    delete_yn         CHAR(1)      DEFAULT 'N',
    push_yn           CHAR(1)      DEFAULT 'N',
    force_update_yn   CHAR(1)      DEFAULT 'N',
    apk_cert_info     VARCHAR(1000),
    store_version_nm  VARCHAR(100),
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    upd_no            BIGINT,
    upd_dt            VARCHAR(14),
    PRIMARY KEY (app_id, version_no)
) DEFAULT CHARSET=utf8mb4;

-- the app file in records of miaps.app.file.split.size MB when miaps.app.file.table=version_file
CREATE TABLE IF NOT EXISTS miaps_app_version_file (
    app_id            BIGINT       NOT NULL,
    version_no        INT          NOT NULL,
    file_seq          BIGINT       NOT NULL,
    app_file          LONGBLOB,
    reg_dt            VARCHAR(14),
    PRIMARY KEY (app_id, version_no, file_seq)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_download (
    down_id           BIGINT       NOT NULL PRIMARY KEY,
    app_id            BIGINT,
    version_no        INT,
    down_user_no      BIGINT,
    user_id           VARCHAR(100),
    device_id         VARCHAR(200),
    down_dt           VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_evaluation (
    eval_id           BIGINT       NOT NULL PRIMARY KEY,
    app_id            BIGINT,
    version_no        INT,
    user_no           BIGINT,
    eval_dt           VARCHAR(14),
    eval_point        INT,
    eval_desc         TEXT,
    delete_yn         CHAR(1)      DEFAULT 'N'
) DEFAULT CHARSET=utf8mb4;

-- categ_id 0 is the public category every new app joins
CREATE TABLE IF NOT EXISTS miaps_app_category (
    categ_id          BIGINT       NOT NULL PRIMARY KEY,
    categ_nm          VARCHAR(200),
    categ_desc        VARCHAR(1000),
    delete_yn         CHAR(1)      DEFAULT 'N',
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    upd_no            BIGINT,
    upd_dt            VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_category_member (
    categ_id          BIGINT       NOT NULL,
    app_id            BIGINT       NOT NULL,
    order_seq         INT,
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    PRIMARY KEY (categ_id, app_id)
) DEFAULT CHARSET=utf8mb4;

-- who may see and install the apps of a package (miaps.app.role.yn):
-- role_tp RG role group, UG user group, UN user number, UD user id
CREATE TABLE IF NOT EXISTS miaps_app_role (
    package_nm        VARCHAR(200) NOT NULL,
    role_tp           VARCHAR(2)   NOT NULL,
    role_id           VARCHAR(200) NOT NULL,
    include_sub_yn    CHAR(1)      DEFAULT 'N',
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    PRIMARY KEY (package_nm, role_tp, role_id)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO miaps_app_category (categ_id, categ_nm, categ_desc, delete_yn, reg_no, reg_dt)
    VALUES (0, 'Public', 'Every app', 'N', 0, '20240101000000');
