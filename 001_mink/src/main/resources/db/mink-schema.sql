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

-- issue 16: database-configured connectors (MiapsConnectorService, MiapsConnectorDaoImpl)
CREATE TABLE IF NOT EXISTS miaps_connector_template (
    tmpl_no      BIGINT       NOT NULL PRIMARY KEY,
    up_tmpl_no   BIGINT,
    tmpl_id      VARCHAR(100),
    tmpl_nm      VARCHAR(200),
    class_path   VARCHAR(500),
    class_name   VARCHAR(200),
    method_name  VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_connector_tmpl_conf (
    tmpl_no         BIGINT       NOT NULL,
    conf_name       VARCHAR(200) NOT NULL,
    conf_value      TEXT,
    conf_nuallable  CHAR(1)      DEFAULT 'N',
    PRIMARY KEY (tmpl_no, conf_name)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_connector_item (
    item_no      BIGINT       NOT NULL PRIMARY KEY,
    item_id      VARCHAR(100) NOT NULL,
    item_nm      VARCHAR(200),
    up_item_no   BIGINT,
    tmpl_no      BIGINT,
    method_name  VARCHAR(200),
    UNIQUE KEY (item_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_connector_item_conf (
    item_no         BIGINT       NOT NULL,
    conf_name       VARCHAR(200) NOT NULL,
    conf_value      TEXT,
    conf_nuallable  CHAR(1)      DEFAULT 'N',
    PRIMARY KEY (item_no, conf_name)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_connector_item_param (
    item_no          BIGINT       NOT NULL,
    param_name       VARCHAR(200) NOT NULL,
    alt_param_name   VARCHAR(200),
    param_value      TEXT,
    param_nuallable  CHAR(1)      DEFAULT 'Y',
    value_type       VARCHAR(50),
    PRIMARY KEY (item_no, param_name)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_connector_item_ext (
    item_no      BIGINT       NOT NULL,
    ext_item_no  BIGINT       NOT NULL,
    order_seq    INT          DEFAULT 0,
    PRIMARY KEY (item_no, ext_item_no)
) DEFAULT CHARSET=utf8mb4;

-- issue 15: users' mail accounts and the mail servers they use (the same definitions as issue 10's)
CREATE TABLE IF NOT EXISTS miaps_email_account (
    account_id       BIGINT       NOT NULL PRIMARY KEY,
    user_no          BIGINT,
    default_mail     CHAR(1),
    ms_login         VARCHAR(200),
    ms_password      VARCHAR(500),
    ms_address       VARCHAR(200),
    push             CHAR(1),
    mailserver_id    VARCHAR(100),
    out_login        VARCHAR(200),
    out_password     VARCHAR(500),
    last_watch_time  BIGINT,
    reg_no           BIGINT,
    reg_dt           VARCHAR(14),
    upd_no           BIGINT,
    upd_dt           VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_mailserver (
    mailserver_id  VARCHAR(100) NOT NULL PRIMARY KEY,
    default_mail   CHAR(1),
    server_type    VARCHAR(20),
    description    VARCHAR(500),
    protocol       VARCHAR(20),
    out_server     VARCHAR(200),
    out_port       INT,
    out_auth       CHAR(1),
    sslout         CHAR(1),
    in_server      VARCHAR(200),
    in_port        INT,
    sslin          CHAR(1),
    inbox_name     VARCHAR(100),
    inbox_active   CHAR(1),
    outbox_name    VARCHAR(100),
    outbox_active  CHAR(1),
    sent_name      VARCHAR(100),
    sent_active    CHAR(1),
    drafts_name    VARCHAR(100),
    drafts_active  CHAR(1),
    trash_name     VARCHAR(100),
    trash_active   CHAR(1),
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;
