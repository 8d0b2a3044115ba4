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


-- issue 8: gateway services (user groups, app menus, app center, boards, push receipts)
CREATE TABLE IF NOT EXISTS miaps_user_group (
    grp_id       VARCHAR(100) NOT NULL PRIMARY KEY,
    grp_cd       VARCHAR(100),
    up_grp_cd    VARCHAR(100),
    grp_nm       VARCHAR(200),
    up_grp_id    VARCHAR(100) DEFAULT '0',
    order_seq    INT,
    grp_level    INT,
    delete_yn    CHAR(1)      DEFAULT 'N',
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

-- MySQL counter rows, one per table (CommonDao updateMysqlId/insertMysqlId/selectMysqlId, comment ids)
CREATE TABLE IF NOT EXISTS miaps_id_seq (
    table_nm     VARCHAR(100) NOT NULL PRIMARY KEY,
    currval      BIGINT       NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_menu_app (
    menu_id      VARCHAR(100) NOT NULL PRIMARY KEY,
    menu_nm      VARCHAR(200),
    up_menu_id   VARCHAR(100) DEFAULT '0',
    order_seq    INT,
    grp_level    INT,
    menu_url     VARCHAR(1000),
    menu_desc    VARCHAR(1000),
    delete_yn    CHAR(1)      DEFAULT 'N',
    package_nm   VARCHAR(200),
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_menu_role_app (
    menu_id         VARCHAR(100) NOT NULL,
    role_tp         VARCHAR(2)   NOT NULL,
    role_id         VARCHAR(200) NOT NULL,
    include_sub_yn  CHAR(1)      DEFAULT 'N',
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    PRIMARY KEY (menu_id, role_tp, role_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app (
    app_id            BIGINT       NOT NULL PRIMARY KEY,
    app_nm            VARCHAR(200),
    app_desc          VARCHAR(4000),
    package_nm        VARCHAR(200),
    platform_cd       VARCHAR(20),
    public_yn         CHAR(1)      DEFAULT 'Y',
    small_icon        LONGBLOB,
    small_icon_nm     VARCHAR(200),
    big_icon          LONGBLOB,
    big_icon_nm       VARCHAR(200),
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
    app_scheme        VARCHAR(200),
    update_yn         CHAR(1),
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
    version_nm        VARCHAR(50),
    version_desc      VARCHAR(4000),
    app_file_nm       VARCHAR(200),
    app_file          LONGBLOB,
    manifest_file_nm  VARCHAR(200),
    manifest_file     LONGBLOB,
    delete_yn         CHAR(1)      DEFAULT 'N',
    push_yn           CHAR(1)      DEFAULT 'N',
    force_update_yn   CHAR(1)      DEFAULT 'N',
    apk_cert_info     VARCHAR(4000),
    store_version_nm  VARCHAR(50),
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    upd_no            BIGINT,
    upd_dt            VARCHAR(14),
    PRIMARY KEY (app_id, version_no)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_download (
    down_id       BIGINT       NOT NULL PRIMARY KEY,
    app_id        BIGINT,
    version_no    INT,
    down_user_no  BIGINT,
    user_id       VARCHAR(100),
    device_id     VARCHAR(200),
    down_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_evaluation (
    eval_id     BIGINT       NOT NULL PRIMARY KEY,
    app_id      BIGINT,
    version_no  INT,
    user_no     BIGINT,
    eval_dt     VARCHAR(14),
    eval_point  INT,
    eval_desc   VARCHAR(4000),
    delete_yn   CHAR(1)      DEFAULT 'N'
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_category (
    categ_id    BIGINT       NOT NULL PRIMARY KEY,
    categ_nm    VARCHAR(200),
    categ_desc  VARCHAR(1000),
    delete_yn   CHAR(1)      DEFAULT 'N',
    reg_no      BIGINT,
    reg_dt      VARCHAR(14),
    upd_no      BIGINT,
    upd_dt      VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_category_member (
    categ_id   BIGINT NOT NULL,
    app_id     BIGINT NOT NULL,
    order_seq  INT,
    reg_no     BIGINT,
    reg_dt     VARCHAR(14),
    PRIMARY KEY (categ_id, app_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_app_role (
    package_nm      VARCHAR(200) NOT NULL,
    role_tp         VARCHAR(2)   NOT NULL,
    role_id         VARCHAR(200) NOT NULL,
    include_sub_yn  CHAR(1)      DEFAULT 'N',
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    PRIMARY KEY (package_nm, role_tp, role_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_board (
    board_id       BIGINT       NOT NULL PRIMARY KEY,
    board_nm       VARCHAR(200),
    board_desc     VARCHAR(1000),
    order_seq      INT,
    public_yn      CHAR(1)      DEFAULT 'Y',
    delete_yn      CHAR(1)      DEFAULT 'N',
    reg_grp_id     VARCHAR(100),
    reg_admin_yn   CHAR(1),
    cd_grp_id      VARCHAR(100),
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_board_data (
    content_no     BIGINT       NOT NULL PRIMARY KEY,
    board_id       BIGINT,
    subject        VARCHAR(1000),
    contents       LONGTEXT,
    start_dt       VARCHAR(14),
    end_dt         VARCHAR(14),
    read_cnt       INT          DEFAULT 0,
    delete_yn      CHAR(1)      DEFAULT 'N',
    separation_cd  VARCHAR(100),
    package_nm     VARCHAR(200),
    task_id        BIGINT,
    push_id        BIGINT,
    push_msg       VARCHAR(4000),
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

-- push results per device; the push server writes the send columns, the gateway the receipts
CREATE TABLE IF NOT EXISTS miaps_push_log (
    push_id         BIGINT       NOT NULL,
    device_id       VARCHAR(200) NOT NULL,
    user_no         BIGINT,
    retries         INT,
    last_send_dt    VARCHAR(14),
    last_result     VARCHAR(20),
    result_msg      VARCHAR(4000),
    device_rcv_yn   CHAR(1)      DEFAULT 'N',
    device_rcv_dt   VARCHAR(14),
    app_rcv_yn      CHAR(1)      DEFAULT 'N',
    app_rcv_dt      VARCHAR(14),
    target_param    VARCHAR(4000),
    PRIMARY KEY (push_id, device_id)
) DEFAULT CHARSET=utf8mb4;

-- files stored in the database: one info row and the data in numbered parts
CREATE TABLE IF NOT EXISTS miaps_res_files (
    res_id     BIGINT       NOT NULL PRIMARY KEY,
    file_nm    VARCHAR(500),
    res_desc   VARCHAR(4000),
    reg_no     BIGINT,
    reg_dt     VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_res_files_data (
    res_id     BIGINT NOT NULL,
    file_seq   BIGINT NOT NULL,
    res_file   LONGBLOB,
    PRIMARY KEY (res_id, file_seq)
) DEFAULT CHARSET=utf8mb4;
