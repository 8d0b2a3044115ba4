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
    upd_dt       VARCHAR(14),
    pass_quest   VARCHAR(500),
    pass_answ    VARCHAR(500),
    pass_cnt     INT          DEFAULT 0,
    pass_ans_cnt INT          DEFAULT 0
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
    admin_yn     CHAR(1)      DEFAULT 'N',
    PRIMARY KEY (grp_id, user_no)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_license (
    license_id      VARCHAR(200) NOT NULL PRIMARY KEY,
    user_no         BIGINT,
    device_id       VARCHAR(200),
    assign_dt       VARCHAR(14),
    assign_user_no  BIGINT,
    create_dt       VARCHAR(14),
    create_user_no  BIGINT,
    cancel_dt       VARCHAR(14),
    cancel_user_no  BIGINT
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
    delete_yn    CHAR(1)      DEFAULT 'N',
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

-- database-configured connectors (MiapsConnectorService, MiapsConnectorDaoImpl)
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

-- gateway services (user groups, app menus, app center, boards, push receipts)
CREATE TABLE IF NOT EXISTS miaps_user_group (
    grp_id       VARCHAR(100) NOT NULL PRIMARY KEY,
    grp_cd       VARCHAR(100),
    up_grp_cd    VARCHAR(100),
    grp_nm       VARCHAR(200),
    up_grp_id    VARCHAR(100) DEFAULT '0',
    order_seq    INT          DEFAULT 1,
    grp_level    INT,
    delete_yn    CHAR(1)      DEFAULT 'N',
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_menu_app (
    menu_id      VARCHAR(100) NOT NULL PRIMARY KEY,
    menu_nm      VARCHAR(200),
    up_menu_id   VARCHAR(100) DEFAULT '0',
    order_seq    INT          DEFAULT 1,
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
    version_nm        VARCHAR(100),
    version_desc      VARCHAR(4000),
    app_file_nm       VARCHAR(200),
    app_file          LONGBLOB,
    manifest_file_nm  VARCHAR(200),
    manifest_file     LONGBLOB,
    delete_yn         CHAR(1)      DEFAULT 'N',
    push_yn           CHAR(1)      DEFAULT 'N',
    force_update_yn   CHAR(1)      DEFAULT 'N',
    apk_cert_info     VARCHAR(4000),
    store_version_nm  VARCHAR(100),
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
    eval_id           BIGINT       NOT NULL PRIMARY KEY,
    app_id            BIGINT,
    version_no        INT,
    user_no           BIGINT,
    eval_dt           VARCHAR(14),
    eval_point        INT,
    eval_desc   VARCHAR(4000),
    delete_yn         CHAR(1)      DEFAULT 'N'
) DEFAULT CHARSET=utf8mb4;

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

CREATE TABLE IF NOT EXISTS miaps_app_role (
    package_nm        VARCHAR(200) NOT NULL,
    role_tp           VARCHAR(2)   NOT NULL,
    role_id           VARCHAR(200) NOT NULL,
    include_sub_yn    CHAR(1)      DEFAULT 'N',
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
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
    retries        INT          DEFAULT 0,
    last_send_dt    VARCHAR(14),
    last_result     VARCHAR(20),
    result_msg      VARCHAR(4000),
    device_rcv_yn   CHAR(1)      DEFAULT 'N',
    device_rcv_dt   VARCHAR(14),
    app_rcv_yn      CHAR(1)      DEFAULT 'N',
    app_rcv_dt      VARCHAR(14),
    target_param    VARCHAR(4000),
    reg_dt         VARCHAR(14),
    upd_dt         VARCHAR(14),
    PRIMARY KEY (push_id, device_id)
) DEFAULT CHARSET=utf8mb4;

-- files stored in the database: one info row and the data in numbered parts
CREATE TABLE IF NOT EXISTS miaps_res_files (
    res_id       BIGINT       NOT NULL PRIMARY KEY,
    file_nm      VARCHAR(500),
    res_desc     VARCHAR(1000),
    reg_no       BIGINT,
    reg_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_res_files_data (
    res_id       BIGINT       NOT NULL,
    file_seq     BIGINT       NOT NULL,
    res_file     LONGBLOB,
    PRIMARY KEY (res_id, file_seq)
) DEFAULT CHARSET=utf8mb4;

-- admin console login, users, groups, delegation, menus and their permissions

-- counter row per table (CommonDao.getPrimaryKey for MySQL, tables other than miaps_user and miaps_push_data)
CREATE TABLE IF NOT EXISTS miaps_id (
    table_nm     VARCHAR(100) NOT NULL PRIMARY KEY,
    currval      BIGINT       NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- user_no hands its admin rights to deleg_user_no from start_dt to end_dt
CREATE TABLE IF NOT EXISTS miaps_user_role_delegate (
    deleg_id       BIGINT       NOT NULL PRIMARY KEY,
    user_no        BIGINT,
    deleg_user_no  BIGINT,
    start_dt       VARCHAR(14),
    end_dt         VARCHAR(14),
    deleg_dt       VARCHAR(14),
    cancel_dt      VARCHAR(14),
    deleg_yn       CHAR(1),
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

-- role groups: a tree under up_role_grp_id '0'; members are UG (group), UN (user no.) or UD
CREATE TABLE IF NOT EXISTS miaps_role_group (
    role_grp_id     VARCHAR(8)   NOT NULL PRIMARY KEY,
    role_grp_nm     VARCHAR(200),
    role_grp_desc   VARCHAR(1000),
    up_role_grp_id  VARCHAR(8)   DEFAULT '0',
    order_seq       INT          DEFAULT 1,
    grp_level       INT,
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    upd_no          BIGINT,
    upd_dt          VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_role_group_member (
    role_grp_id     VARCHAR(8)   NOT NULL,
    mem_tp          VARCHAR(2)   NOT NULL,
    mem_id          VARCHAR(100) NOT NULL,
    include_sub_yn  CHAR(1)      DEFAULT 'N',
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    PRIMARY KEY (role_grp_id, mem_tp, mem_id)
) DEFAULT CHARSET=utf8mb4;

-- admin console menus: a tree under up_menu_id '0'; a top menu's URL is /asvc/<area>/...
CREATE TABLE IF NOT EXISTS miaps_menu_admin (
    menu_id      VARCHAR(6)   NOT NULL PRIMARY KEY,
    menu_nm      VARCHAR(200),
    up_menu_id   VARCHAR(6)   DEFAULT '0',
    order_seq    INT          DEFAULT 1,
    grp_level    INT,
    menu_url     VARCHAR(500),
    menu_desc    VARCHAR(1000),
    delete_yn    CHAR(1)      DEFAULT 'N',
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

-- grants of an admin menu (and its sub-menus) to RG (role group), UG (user group), UN (user no.) or UD
CREATE TABLE IF NOT EXISTS miaps_menu_role_admin (
    menu_id         VARCHAR(6)   NOT NULL,
    role_tp         VARCHAR(2)   NOT NULL,
    role_id         VARCHAR(100) NOT NULL,
    include_sub_yn  CHAR(1)      DEFAULT 'N',
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    PRIMARY KEY (menu_id, role_tp, role_id)
) DEFAULT CHARSET=utf8mb4;

-- functions of an admin menu: menu_function_nm is the URL of a handler that the menu's holders may call
CREATE TABLE IF NOT EXISTS miaps_menu_admin_function (
    menu_id           VARCHAR(6)   NOT NULL,
    menu_function_id  INT          NOT NULL,
    menu_function_nm  VARCHAR(500),
    reg_no            BIGINT,
    reg_dt            VARCHAR(14),
    upd_no            BIGINT,
    upd_dt            VARCHAR(14),
    PRIMARY KEY (menu_id, menu_function_id)
) DEFAULT CHARSET=utf8mb4;

-- per-user history of admin menu grants
CREATE TABLE IF NOT EXISTS miaps_menu_admin_role_history (
    user_no         BIGINT       NOT NULL,
    menu_id         VARCHAR(6)   NOT NULL,
    history_seq     BIGINT       NOT NULL,
    menu_nm         VARCHAR(200),
    up_menu_id      VARCHAR(6),
    menu_url        VARCHAR(500),
    menu_desc       VARCHAR(1000),
    menu_navi       VARCHAR(1000),
    role_start_dt   VARCHAR(14),
    role_end_dt     VARCHAR(14),
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    upd_no          BIGINT,
    upd_dt          VARCHAR(14),
    PRIMARY KEY (user_no, menu_id, history_seq)
) DEFAULT CHARSET=utf8mb4;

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

-- mail servers that users' e-mail accounts use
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

-- seed of a fresh install: the super administrator 'admin' (user no. 0), initial password 'admin1234'
-- (SHA-256 hex, as the login password encryptor stores it); change it after the first login
INSERT IGNORE INTO miaps_user (user_no, user_id, user_pw, pass_cnt, pass_ans_cnt, user_nm, admin_yn, delete_yn, reg_no, reg_dt)
VALUES (0, 'admin', 'ac9689e2272427085e35b9d3e3e8bed88cb3434828b43b86fc0596cad4c6e270', 0, 0, 'Administrator', 'Y', 'N', 0, '20260101000000');

-- admin menus of the whole console: one top menu per area, its pages below it
INSERT IGNORE INTO miaps_menu_admin (menu_id, menu_nm, up_menu_id, order_seq, grp_level, menu_url, delete_yn, reg_no, reg_dt) VALUES
('000001', 'Users', '0', 1, 1, '/asvc/user/userListView.miaps', 'N', 0, '20260101000000'),
('000002', 'Role groups', '0', 2, 1, '/asvc/role/roleGroupListView.miaps', 'N', 0, '20260101000000'),
('000003', 'Menus', '0', 3, 1, '/asvc/menu/menuAdminListView.miaps', 'N', 0, '20260101000000'),
('000004', 'App menus', '000003', 1, 2, '/asvc/menu/menuAppListView.miaps', 'N', 0, '20260101000000'),
('000005', 'Push', '0', 4, 1, '/asvc/push/pushDataListView.miaps', 'N', 0, '20260101000000'),
('000006', 'New push message', '000005', 1, 2, '/asvc/push/pushRegView.miaps', 'N', 0, '20260101000000'),
('000007', 'Push tasks', '000005', 2, 2, '/asvc/push/pushTaskListView.miaps', 'N', 0, '20260101000000'),
('000008', 'Push log', '000005', 3, 2, '/asvc/push/pushLogListView.miaps', 'N', 0, '20260101000000'),
('000009', 'Bulk push upload', '000005', 4, 2, '/asvc/push/pushBulkuploadView.miaps', 'N', 0, '20260101000000'),
('000010', 'Push file upload', '000005', 5, 2, '/asvc/push/pushDataInsertFileInfView.miaps', 'N', 0, '20260101000000'),
('000011', 'Push interface test', '000005', 6, 2, '/asvc/push/pushInfTestView.miaps', 'N', 0, '20260101000000'),
('000012', 'Apps', '0', 5, 1, '/asvc/app/appListView.miaps', 'N', 0, '20260101000000'),
('000013', 'App categories', '000012', 1, 2, '/asvc/app/appCategoryMngListView.miaps', 'N', 0, '20260101000000'),
('000014', 'App downloads', '000012', 2, 2, '/asvc/app/appDownloadListView.miaps', 'N', 0, '20260101000000'),
('000015', 'App permissions', '000012', 3, 2, '/asvc/app/appRoleListView.miaps', 'N', 0, '20260101000000'),
('000016', 'Devices', '0', 6, 1, '/asvc/device/deviceListView.miaps', 'N', 0, '20260101000000'),
('000017', 'Device access', '000016', 1, 2, '/asvc/device/deviceAccessView.miaps', 'N', 0, '20260101000000'),
('000018', 'Login statistics', '000016', 2, 2, '/asvc/device/deviceLogLoginStatsView.miaps', 'N', 0, '20260101000000'),
('000019', 'Push settings', '000016', 3, 2, '/asvc/device/devicePushSettingListView.miaps', 'N', 0, '20260101000000'),
('000020', 'Target URLs', '000016', 4, 2, '/asvc/device/deviceTargetUrlListView.miaps', 'N', 0, '20260101000000'),
('000021', 'Boards', '0', 7, 1, '/asvc/board/boardListView.miaps', 'N', 0, '20260101000000'),
('000022', 'Board posts', '000021', 1, 2, '/asvc/board/boardDataListView.miaps', 'N', 0, '20260101000000'),
('000023', 'Mail servers', '0', 8, 1, '/asvc/mail/mailserverListView.miaps', 'N', 0, '20260101000000'),
('000024', 'Deploy', '0', 9, 1, '/asvc/deploy/accessConfirmView.miaps', 'N', 0, '20260101000000'),
('000025', 'Device log', '000024', 1, 2, '/asvc/deploy/deviceLogView.miaps', 'N', 0, '20260101000000'),
('000026', 'Services', '0', 10, 1, '/asvc/service/serviceListView.miaps', 'N', 0, '20260101000000'),
('000027', 'Settings', '0', 11, 1, '/asvc/setting/settingView.miaps', 'N', 0, '20260101000000'),
('000028', 'Code groups', '000027', 1, 2, '/asvc/setting/settingCodeGroupListView.miaps', 'N', 0, '20260101000000'),
('000029', 'Code details', '000027', 2, 2, '/asvc/setting/settingCodeDetailListView.miaps', 'N', 0, '20260101000000');

-- menu functions: every other handler URL of an area belongs to the area's top menu
INSERT IGNORE INTO miaps_menu_admin_function (menu_id, menu_function_id, menu_function_nm, reg_no, reg_dt) VALUES
('000001', 1, '/asvc/user/userDelete.miaps', 0, '20260101000000'),
('000001', 2, '/asvc/user/userDetail.miaps', 0, '20260101000000'),
('000001', 3, '/asvc/user/userDeviceActiveStUpdate.miaps', 0, '20260101000000'),
('000001', 4, '/asvc/user/userDeviceList.miaps', 0, '20260101000000'),
('000001', 5, '/asvc/user/userGroupContainParentFindChildren.miaps', 0, '20260101000000'),
('000001', 6, '/asvc/user/userGroupDelete.miaps', 0, '20260101000000'),
('000001', 7, '/asvc/user/userGroupDetail.miaps', 0, '20260101000000'),
('000001', 8, '/asvc/user/userGroupInsert.miaps', 0, '20260101000000'),
('000001', 9, '/asvc/user/userGroupListSearchName.miaps', 0, '20260101000000'),
('000001', 10, '/asvc/user/userGroupListTreeview.miaps', 0, '20260101000000'),
('000001', 11, '/asvc/user/userGroupListTreeviewAllNode.miaps', 0, '20260101000000'),
('000001', 12, '/asvc/user/userGroupListTreeviewSelectedNode.miaps', 0, '20260101000000'),
('000001', 13, '/asvc/user/userGroupMemberAdminYnUpdate.miaps', 0, '20260101000000'),
('000001', 14, '/asvc/user/userGroupMemberByGrpId.miaps', 0, '20260101000000'),
('000001', 15, '/asvc/user/userGroupMemberDelete.miaps', 0, '20260101000000'),
('000001', 16, '/asvc/user/userGroupMemberInsert.miaps', 0, '20260101000000'),
('000001', 17, '/asvc/user/userGroupMemberInsertOnly.miaps', 0, '20260101000000'),
('000001', 18, '/asvc/user/userGroupMemberRootInsert.miaps', 0, '20260101000000'),
('000001', 19, '/asvc/user/userGroupMoveUpdate.miaps', 0, '20260101000000'),
('000001', 20, '/asvc/user/userGroupUpdate.miaps', 0, '20260101000000'),
('000001', 21, '/asvc/user/userGroupUpdateUpGrpId.miaps', 0, '20260101000000'),
('000001', 22, '/asvc/user/userInsert.miaps', 0, '20260101000000'),
('000001', 23, '/asvc/user/userLicenseCount.miaps', 0, '20260101000000'),
('000001', 24, '/asvc/user/userLicenseDelete.miaps', 0, '20260101000000'),
('000001', 25, '/asvc/user/userLicenseDevice.miaps', 0, '20260101000000'),
('000001', 26, '/asvc/user/userLicenseInsert.miaps', 0, '20260101000000'),
('000001', 27, '/asvc/user/userLicenseUpdate.miaps', 0, '20260101000000'),
('000001', 28, '/asvc/user/userListFrame.miaps', 0, '20260101000000'),
('000001', 29, '/asvc/user/userListSearch.miaps', 0, '20260101000000'),
('000001', 30, '/asvc/user/userNoDetail.miaps', 0, '20260101000000'),
('000001', 31, '/asvc/user/userRoleDelegateInsert.miaps', 0, '20260101000000'),
('000001', 32, '/asvc/user/userRoleDelegateUpdate.miaps', 0, '20260101000000'),
('000001', 33, '/asvc/user/userUpdate.miaps', 0, '20260101000000'),
('000001', 34, '/asvc/user/userUpdateUserPw.miaps', 0, '20260101000000'),
('000001', 35, '/asvc/user/userUpdateUserPwInit.miaps', 0, '20260101000000'),
('000001', 36, '/asvc/user/userUserGroupsDetail.miaps', 0, '20260101000000'),
('000002', 1, '/asvc/role/roleGroupContainParentFindChildren.miaps', 0, '20260101000000'),
('000002', 2, '/asvc/role/roleGroupDelete.miaps', 0, '20260101000000'),
('000002', 3, '/asvc/role/roleGroupInsert.miaps', 0, '20260101000000'),
('000002', 4, '/asvc/role/roleGroupListTreeview.miaps', 0, '20260101000000'),
('000002', 5, '/asvc/role/roleGroupListTreeviewAllNode.miaps', 0, '20260101000000'),
('000002', 6, '/asvc/role/roleGroupListTreeviewSelectedNode.miaps', 0, '20260101000000'),
('000002', 7, '/asvc/role/roleGroupMemberCount.miaps', 0, '20260101000000'),
('000002', 8, '/asvc/role/roleGroupMemberDeleteAll.miaps', 0, '20260101000000'),
('000002', 9, '/asvc/role/roleGroupMemberInsert.miaps', 0, '20260101000000'),
('000002', 10, '/asvc/role/roleGroupMemberUGUpdateIncludeSubYn.miaps', 0, '20260101000000'),
('000002', 11, '/asvc/role/roleGroupMoveUpdate.miaps', 0, '20260101000000'),
('000002', 12, '/asvc/role/roleGroupNameSearch.miaps', 0, '20260101000000'),
('000002', 13, '/asvc/role/roleGroupUpdate.miaps', 0, '20260101000000'),
('000002', 14, '/asvc/role/roleGroupUpdateUpGrpId.miaps', 0, '20260101000000'),
('000003', 1, '/asvc/menu/menuAdminDelete.miaps', 0, '20260101000000'),
('000003', 2, '/asvc/menu/menuAdminInsert.miaps', 0, '20260101000000'),
('000003', 3, '/asvc/menu/menuAdminListTreeview.miaps', 0, '20260101000000'),
('000003', 4, '/asvc/menu/menuAdminListTreeviewAllNode.miaps', 0, '20260101000000'),
('000003', 5, '/asvc/menu/menuAdminListTreeviewSelectedNode.miaps', 0, '20260101000000'),
('000003', 6, '/asvc/menu/menuAdminUpdate.miaps', 0, '20260101000000'),
('000003', 7, '/asvc/menu/menuAdminUpdateMenuFn.miaps', 0, '20260101000000'),
('000003', 8, '/asvc/menu/menuAppDelete.miaps', 0, '20260101000000'),
('000003', 9, '/asvc/menu/menuAppInsert.miaps', 0, '20260101000000'),
('000003', 10, '/asvc/menu/menuAppListTreeview.miaps', 0, '20260101000000'),
('000003', 11, '/asvc/menu/menuAppListTreeviewAllNode.miaps', 0, '20260101000000'),
('000003', 12, '/asvc/menu/menuAppListTreeviewSelectedNode.miaps', 0, '20260101000000'),
('000003', 13, '/asvc/menu/menuAppUpdate.miaps', 0, '20260101000000'),
('000003', 14, '/asvc/menu/menuContainParentFindChildren.miaps', 0, '20260101000000'),
('000003', 15, '/asvc/menu/menuMoveUpdate.miaps', 0, '20260101000000'),
('000003', 16, '/asvc/menu/menuNameSearch.miaps', 0, '20260101000000'),
('000003', 17, '/asvc/menu/menuRoleAdminCount.miaps', 0, '20260101000000'),
('000003', 18, '/asvc/menu/menuRoleAdminDeleteAll.miaps', 0, '20260101000000'),
('000003', 19, '/asvc/menu/menuRoleAdminInsert.miaps', 0, '20260101000000'),
('000003', 20, '/asvc/menu/menuRoleAdminRoleHistoryList.miaps', 0, '20260101000000'),
('000003', 21, '/asvc/menu/menuRoleAdminUpdateIncludeSubYn.miaps', 0, '20260101000000'),
('000003', 22, '/asvc/menu/menuRoleAdminUserInfo.miaps', 0, '20260101000000'),
('000003', 23, '/asvc/menu/menuRoleAppCount.miaps', 0, '20260101000000'),
('000003', 24, '/asvc/menu/menuRoleAppDeleteAll.miaps', 0, '20260101000000'),
('000003', 25, '/asvc/menu/menuRoleAppInsert.miaps', 0, '20260101000000'),
('000003', 26, '/asvc/menu/menuRoleAppUpdateIncludeSubYn.miaps', 0, '20260101000000'),
('000003', 27, '/asvc/menu/menuUpdateUpMenuId.miaps', 0, '20260101000000'),
('000005', 1, '/asvc/push/pushBulkupload.miaps', 0, '20260101000000'),
('000005', 2, '/asvc/push/pushDataDelete.miaps', 0, '20260101000000'),
('000005', 3, '/asvc/push/pushDataDeleteAll.miaps', 0, '20260101000000'),
('000005', 4, '/asvc/push/pushDataDetail.miaps', 0, '20260101000000'),
('000005', 5, '/asvc/push/pushDataInsert.miaps', 0, '20260101000000'),
('000005', 6, '/asvc/push/pushDataInsertFileInf.miaps', 0, '20260101000000'),
('000005', 7, '/asvc/push/pushDataInsertInf.miaps', 0, '20260101000000'),
('000005', 8, '/asvc/push/pushDataUpdate.miaps', 0, '20260101000000'),
('000005', 9, '/asvc/push/pushInsertAtOnce.miaps', 0, '20260101000000'),
('000005', 10, '/asvc/push/pushLogDetail.miaps', 0, '20260101000000'),
('000005', 11, '/asvc/push/pushLogListDownload.miaps', 0, '20260101000000'),
('000005', 12, '/asvc/push/pushLogStats.miaps', 0, '20260101000000'),
('000005', 13, '/asvc/push/pushLog_hisDetail.miaps', 0, '20260101000000'),
('000005', 14, '/asvc/push/pushQuickInsert.miaps', 0, '20260101000000'),
('000005', 15, '/asvc/push/pushSampleDownloadFile.miaps', 0, '20260101000000'),
('000005', 16, '/asvc/push/pushTargetUpdate.miaps', 0, '20260101000000'),
('000005', 17, '/asvc/push/pushTaskDelete.miaps', 0, '20260101000000'),
('000005', 18, '/asvc/push/pushTaskDetail.miaps', 0, '20260101000000'),
('000005', 19, '/asvc/push/pushTaskInsert.miaps', 0, '20260101000000'),
('000005', 20, '/asvc/push/pushTaskListView2.miaps', 0, '20260101000000'),
('000005', 21, '/asvc/push/pushTaskUpdate.miaps', 0, '20260101000000'),
('000012', 1, '/asvc/app/appBoardDetail.miaps', 0, '20260101000000'),
('000012', 2, '/asvc/app/appBoardDetailImg.miaps', 0, '20260101000000'),
('000012', 3, '/asvc/app/appCategoryDelete.miaps', 0, '20260101000000'),
('000012', 4, '/asvc/app/appCategoryDetail.miaps', 0, '20260101000000'),
('000012', 5, '/asvc/app/appCategoryInsert.miaps', 0, '20260101000000'),
('000012', 6, '/asvc/app/appCategoryMemberDelete.miaps', 0, '20260101000000'),
('000012', 7, '/asvc/app/appCategoryMemberInsert.miaps', 0, '20260101000000'),
('000012', 8, '/asvc/app/appCategoryMemberUpdate.miaps', 0, '20260101000000'),
('000012', 9, '/asvc/app/appCategoryMngListViewJSON.miaps', 0, '20260101000000'),
('000012', 10, '/asvc/app/appCategoryMngMemberListView.miaps', 0, '20260101000000'),
('000012', 11, '/asvc/app/appCategoryUpdate.miaps', 0, '20260101000000'),
('000012', 12, '/asvc/app/appDelete.miaps', 0, '20260101000000'),
('000012', 13, '/asvc/app/appDetail.miaps', 0, '20260101000000'),
('000012', 14, '/asvc/app/appDownloadDetailListView.miaps', 0, '20260101000000'),
('000012', 15, '/asvc/app/appDownloadDetailListViewDownload.miaps', 0, '20260101000000'),
('000012', 16, '/asvc/app/appDownloadListViewDownload.miaps', 0, '20260101000000'),
('000012', 17, '/asvc/app/appImage.miaps', 0, '20260101000000'),
('000012', 18, '/asvc/app/appInsert.miaps', 0, '20260101000000'),
('000012', 19, '/asvc/app/appInstallByPackageNm.miaps', 0, '20260101000000'),
('000012', 20, '/asvc/app/appListViewJSON.miaps', 0, '20260101000000'),
('000012', 21, '/asvc/app/appMainappYnUpdate.miaps', 0, '20260101000000'),
('000012', 22, '/asvc/app/appRoleAndUserInsert.miaps', 0, '20260101000000'),
('000012', 23, '/asvc/app/appRoleCount.miaps', 0, '20260101000000'),
('000012', 24, '/asvc/app/appRoleDelete.miaps', 0, '20260101000000'),
('000012', 25, '/asvc/app/appRoleDeleteAll.miaps', 0, '20260101000000'),
('000012', 26, '/asvc/app/appRoleInsert.miaps', 0, '20260101000000'),
('000012', 27, '/asvc/app/appRoleSearchLegacyUser.miaps', 0, '20260101000000'),
('000012', 28, '/asvc/app/appRoleUpdateIncludeSubYn.miaps', 0, '20260101000000'),
('000012', 29, '/asvc/app/appUpdate.miaps', 0, '20260101000000'),
('000012', 30, '/asvc/app/appVersionDelete.miaps', 0, '20260101000000'),
('000012', 31, '/asvc/app/appVersionDetail.miaps', 0, '20260101000000'),
('000012', 32, '/asvc/app/appVersionInsert.miaps', 0, '20260101000000'),
('000012', 33, '/asvc/app/appVersionListView.miaps', 0, '20260101000000'),
('000012', 34, '/asvc/app/appVersionUpdate.miaps', 0, '20260101000000'),
('000012', 35, '/asvc/app/setAppUpdatePush.miaps', 0, '20260101000000'),
('000016', 1, '/asvc/device/deviceAccessDetailList.miaps', 0, '20260101000000'),
('000016', 2, '/asvc/device/deviceBizAccessList.miaps', 0, '20260101000000'),
('000016', 3, '/asvc/device/deviceBizAccessListDownload.miaps', 0, '20260101000000'),
('000016', 4, '/asvc/device/deviceDelete.miaps', 0, '20260101000000'),
('000016', 5, '/asvc/device/deviceDetail.miaps', 0, '20260101000000'),
('000016', 6, '/asvc/device/deviceListViewDownload.miaps', 0, '20260101000000'),
('000016', 7, '/asvc/device/deviceLogList.miaps', 0, '20260101000000'),
('000016', 8, '/asvc/device/deviceLogLoginStatsViewDownload.miaps', 0, '20260101000000'),
('000016', 9, '/asvc/device/deviceLogLoginStatsViewDownloadByMode.miaps', 0, '20260101000000'),
('000016', 10, '/asvc/device/devicePushSettingUpdate.miaps', 0, '20260101000000'),
('000016', 11, '/asvc/device/devicePushTaskInsert.miaps', 0, '20260101000000'),
('000016', 12, '/asvc/device/devicePushTaskUpdate.miaps', 0, '20260101000000'),
('000016', 13, '/asvc/device/deviceSelectPushTaskList.miaps', 0, '20260101000000'),
('000016', 14, '/asvc/device/deviceTargetUrlDelete.miaps', 0, '20260101000000'),
('000016', 15, '/asvc/device/deviceTargetUrlDetail.miaps', 0, '20260101000000'),
('000016', 16, '/asvc/device/deviceTargetUrlInsert.miaps', 0, '20260101000000'),
('000016', 17, '/asvc/device/deviceTargetUrlUpdate.miaps', 0, '20260101000000'),
('000016', 18, '/asvc/device/deviceUpdate.miaps', 0, '20260101000000'),
('000016', 19, '/asvc/device/deviceUserAccessList.miaps', 0, '20260101000000'),
('000016', 20, '/asvc/device/deviceUserAccessListDownload.miaps', 0, '20260101000000'),
('000021', 1, '/asvc/board/boardDataDelete.miaps', 0, '20260101000000'),
('000021', 2, '/asvc/board/boardDataDetail.miaps', 0, '20260101000000'),
('000021', 3, '/asvc/board/boardDataInsert.miaps', 0, '20260101000000'),
('000021', 4, '/asvc/board/boardDataUpdate.miaps', 0, '20260101000000'),
('000021', 5, '/asvc/board/boardDelete.miaps', 0, '20260101000000'),
('000021', 6, '/asvc/board/boardDetail.miaps', 0, '20260101000000'),
('000021', 7, '/asvc/board/boardGetPackageNames.miaps', 0, '20260101000000'),
('000021', 8, '/asvc/board/boardImageInsert.miaps', 0, '20260101000000'),
('000021', 9, '/asvc/board/boardImageInsertHtml5.miaps', 0, '20260101000000'),
('000021', 10, '/asvc/board/boardInsert.miaps', 0, '20260101000000'),
('000021', 11, '/asvc/board/boardMenuListView.miaps', 0, '20260101000000'),
('000021', 12, '/asvc/board/boardReSendPushData.miaps', 0, '20260101000000'),
('000021', 13, '/asvc/board/boardUpdate.miaps', 0, '20260101000000'),
('000023', 1, '/asvc/mail/mailAccountDelete.miaps', 0, '20260101000000'),
('000023', 2, '/asvc/mail/mailAccountInsert.miaps', 0, '20260101000000'),
('000023', 3, '/asvc/mail/mailAccountUpdate.miaps', 0, '20260101000000'),
('000023', 4, '/asvc/mail/mailserverDelete.miaps', 0, '20260101000000'),
('000023', 5, '/asvc/mail/mailserverDetail.miaps', 0, '20260101000000'),
('000023', 6, '/asvc/mail/mailserverIdValidate.miaps', 0, '20260101000000'),
('000023', 7, '/asvc/mail/mailserverInsert.miaps', 0, '20260101000000'),
('000023', 8, '/asvc/mail/mailserverUpdate.miaps', 0, '20260101000000'),
('000024', 1, '/asvc/deploy/delDeployConfig.miaps', 0, '20260101000000'),
('000024', 2, '/asvc/deploy/deployList.miaps', 0, '20260101000000'),
('000024', 3, '/asvc/deploy/fileContentsDiff.miaps', 0, '20260101000000'),
('000024', 4, '/asvc/deploy/fileDiffView.miaps', 0, '20260101000000'),
('000024', 5, '/asvc/deploy/fileDownloadView.miaps', 0, '20260101000000'),
('000024', 6, '/asvc/deploy/fileUploadView.miaps', 0, '20260101000000'),
('000024', 7, '/asvc/deploy/insDeployConfig.miaps', 0, '20260101000000'),
('000024', 8, '/asvc/deploy/manualResourceUpdateView.miaps', 0, '20260101000000'),
('000024', 9, '/asvc/deploy/resourceDownloadZip.miaps', 0, '20260101000000'),
('000024', 10, '/asvc/deploy/resourceDownloadZipInSettingView.miaps', 0, '20260101000000'),
('000024', 11, '/asvc/deploy/updDeployConfig.miaps', 0, '20260101000000'),
('000027', 1, '/asvc/setting/settingCodeDetailContents.miaps', 0, '20260101000000'),
('000027', 2, '/asvc/setting/settingCodeDetailDelete.miaps', 0, '20260101000000'),
('000027', 3, '/asvc/setting/settingCodeDetailInsert.miaps', 0, '20260101000000'),
('000027', 4, '/asvc/setting/settingCodeDetailListViewJSON.miaps', 0, '20260101000000'),
('000027', 5, '/asvc/setting/settingCodeDetailUpdate.miaps', 0, '20260101000000'),
('000027', 6, '/asvc/setting/settingCodeGroup.miaps', 0, '20260101000000'),
('000027', 7, '/asvc/setting/settingCodeGroupDelete.miaps', 0, '20260101000000'),
('000027', 8, '/asvc/setting/settingCodeGroupInsert.miaps', 0, '20260101000000'),
('000027', 9, '/asvc/setting/settingCodeGroupUpdate.miaps', 0, '20260101000000'),
('000027', 10, '/asvc/setting/settingDeleteTempDownloadFiles.miaps', 0, '20260101000000'),
('000027', 11, '/asvc/setting/settingPushLicense.miaps', 0, '20260101000000'),
('000027', 12, '/asvc/setting/settingTempDownloadFilesInfo.miaps', 0, '20260101000000');

-- the super administrator holds every admin menu, as userInsert grants them to a new super administrator
INSERT IGNORE INTO miaps_menu_role_admin (menu_id, role_tp, role_id, include_sub_yn, reg_no, reg_dt) VALUES
('000001', 'UN', '0', 'N', 0, '20260101000000'),
('000002', 'UN', '0', 'N', 0, '20260101000000'),
('000003', 'UN', '0', 'N', 0, '20260101000000'),
('000004', 'UN', '0', 'N', 0, '20260101000000'),
('000005', 'UN', '0', 'N', 0, '20260101000000'),
('000006', 'UN', '0', 'N', 0, '20260101000000'),
('000007', 'UN', '0', 'N', 0, '20260101000000'),
('000008', 'UN', '0', 'N', 0, '20260101000000'),
('000009', 'UN', '0', 'N', 0, '20260101000000'),
('000010', 'UN', '0', 'N', 0, '20260101000000'),
('000011', 'UN', '0', 'N', 0, '20260101000000'),
('000012', 'UN', '0', 'N', 0, '20260101000000'),
('000013', 'UN', '0', 'N', 0, '20260101000000'),
('000014', 'UN', '0', 'N', 0, '20260101000000'),
('000015', 'UN', '0', 'N', 0, '20260101000000'),
('000016', 'UN', '0', 'N', 0, '20260101000000'),
('000017', 'UN', '0', 'N', 0, '20260101000000'),
('000018', 'UN', '0', 'N', 0, '20260101000000'),
('000019', 'UN', '0', 'N', 0, '20260101000000'),
('000020', 'UN', '0', 'N', 0, '20260101000000'),
('000021', 'UN', '0', 'N', 0, '20260101000000'),
('000022', 'UN', '0', 'N', 0, '20260101000000'),
('000023', 'UN', '0', 'N', 0, '20260101000000'),
('000024', 'UN', '0', 'N', 0, '20260101000000'),
('000025', 'UN', '0', 'N', 0, '20260101000000'),
('000026', 'UN', '0', 'N', 0, '20260101000000'),
('000027', 'UN', '0', 'N', 0, '20260101000000'),
('000028', 'UN', '0', 'N', 0, '20260101000000'),
('000029', 'UN', '0', 'N', 0, '20260101000000');

-- push messages, their tasks and targets (+ _his copies the push server moves sent rows to), push log, resources, codes

-- keys of push messages (MySQL auto increment, CommonDao.getPrimaryKey("miaps_push_data"))
CREATE TABLE IF NOT EXISTS miaps_push_data_pk (
    push_id      BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_time  BIGINT
) DEFAULT CHARSET=utf8mb4;

-- data_st: N new, T targeted (queued), S sent, D deleted
CREATE TABLE IF NOT EXISTS miaps_push_data (
    push_id        BIGINT       NOT NULL PRIMARY KEY,
    push_msg       TEXT,
    msg_tp         VARCHAR(50),
    img_url        VARCHAR(1000),
    img_res_id     BIGINT,
    reserved_dt    VARCHAR(14),
    data_st        CHAR(1)      DEFAULT 'N',
    result_cd      VARCHAR(20),
    result_msg     VARCHAR(1000),
    send_start_dt  VARCHAR(14),
    send_end_dt    VARCHAR(14),
    last_updated   BIGINT,
    resend_yn      CHAR(1)      DEFAULT 'N',
    pre_push_id    BIGINT,
    badge_cnt      INT          DEFAULT -1,
    reg_no         BIGINT,
    reg_dt         VARCHAR(14),
    upd_no         BIGINT,
    upd_dt         VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_push_data_his LIKE miaps_push_data;

CREATE TABLE IF NOT EXISTS miaps_push_data_task (
    push_id      BIGINT       NOT NULL,
    task_id      BIGINT       NOT NULL,
    task_param   VARCHAR(1000),
    PRIMARY KEY (push_id, task_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_push_data_task_his LIKE miaps_push_data_task;

-- target_tp: UG user group, UN user number, UD user id, DD device id
CREATE TABLE IF NOT EXISTS miaps_push_target (
    push_id         BIGINT       NOT NULL,
    target_tp       VARCHAR(2)   NOT NULL,
    target_id       VARCHAR(200) NOT NULL,
    include_sub_yn  CHAR(1)      DEFAULT 'N',
    target_param    VARCHAR(1000),
    reg_no          BIGINT,
    reg_dt          VARCHAR(14),
    PRIMARY KEY (push_id, target_tp, target_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_push_target_his LIKE miaps_push_target;

CREATE TABLE IF NOT EXISTS miaps_code_group (
    cd_grp_id    VARCHAR(50)  NOT NULL PRIMARY KEY,
    cd_grp_nm    VARCHAR(200),
    cd_grp_desc  VARCHAR(1000),
    system_yn    CHAR(1)      DEFAULT 'N',
    order_seq    INT,
    delete_yn    CHAR(1)      DEFAULT 'N',
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS miaps_code_detail (
    cd_grp_id    VARCHAR(50)  NOT NULL,
    cd_dtl_id    VARCHAR(50)  NOT NULL,
    cd_dtl_nm    VARCHAR(200),
    cd_dtl_desc  VARCHAR(1000),
    order_seq    INT,
    delete_yn    CHAR(1)      DEFAULT 'N',
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14),
    PRIMARY KEY (cd_grp_id, cd_dtl_id)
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

INSERT IGNORE INTO miaps_app_category (categ_id, categ_nm, categ_desc, delete_yn, reg_no, reg_dt)
    VALUES (0, 'Public', 'Every app', 'N', 0, '20240101000000');

-- distributed app files in database mode (DistributionMgr), stored in parts of at most 0xFFFF bytes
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

-- device target URLs, board posts, saved deploy targets

-- display names of the gateway's target URLs (tasks) in the device statistics
CREATE TABLE IF NOT EXISTS miaps_target_url (
    target_url   VARCHAR(500) NOT NULL PRIMARY KEY,
    url_nm       VARCHAR(200),
    reg_no       BIGINT,
    reg_dt       VARCHAR(14),
    upd_no       BIGINT,
    upd_dt       VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;

-- saved deploy targets (web distributors of other servers); access_pw is kept as entered
CREATE TABLE IF NOT EXISTS miaps_deploy (
    deploy_id     BIGINT       NOT NULL PRIMARY KEY,
    deploy_nm     VARCHAR(200),
    access_id     VARCHAR(100),
    access_pw     VARCHAR(200),
    server_cnt    VARCHAR(2),
    url           VARCHAR(1000),
    url2          VARCHAR(1000),
    project_path  VARCHAR(200),
    local_path    VARCHAR(1000),
    upd_usernm    VARCHAR(200),
    reg_dt        VARCHAR(14),
    upd_dt        VARCHAR(14)
) DEFAULT CHARSET=utf8mb4;
