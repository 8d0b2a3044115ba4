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

-- issue 9: distributed app files in database mode (DistributionMgr), stored in parts of at most 0xFFFF bytes
CREATE TABLE IF NOT EXISTS miaps_distribution_file (
    file_path     VARCHAR(500) NOT NULL PRIMARY KEY,
    app_nm        VARCHAR(200),
    folder_nm     VARCHAR(500),
    up_folder_nm  VARCHAR(500),
    file_nm       VARCHAR(200),
    file_dt       VARCHAR(20),
    file_size     BIGINT,
    part_cnt      INT,
    upd_dt        VARCHAR(14),
    user_nm       VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_distribution_file_part (
    file_path     VARCHAR(500) NOT NULL,
    file_seq      INT          NOT NULL,
    file_contents BLOB,
    PRIMARY KEY (file_path, file_seq)
) DEFAULT CHARSET=utf8mb4;
