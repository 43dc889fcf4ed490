-- Schema of the server's MariaDB tables (loaded by scripts/db-setup.sh)
-- Log monitoring: hosts, monitored log files, database audit sources, service monitors, mail settings

CREATE TABLE IF NOT EXISTS host_info (
  id varchar(64) NOT NULL,
  hostname varchar(128) DEFAULT NULL COMMENT '主机IP(agent的bindIp)',
  hostname_ext varchar(255) DEFAULT NULL COMMENT '主机名',
  agent_ver varchar(64) DEFAULT NULL,
  plat_form varchar(64) DEFAULT NULL COMMENT '系统类型',
  platform_version varchar(128) DEFAULT NULL,
  submit_seconds varchar(32) DEFAULT NULL COMMENT '上报间隔(秒)',
  max_log_rows varchar(32) DEFAULT NULL,
  name_space varchar(128) DEFAULT NULL COMMENT '日志分表名',
  state varchar(8) DEFAULT NULL COMMENT '1在线 2离线',
  account varchar(64) DEFAULT NULL,
  remark varchar(500) DEFAULT NULL,
  create_time datetime DEFAULT NULL COMMENT '最后上报时间',
  PRIMARY KEY (id),
  KEY idx_host_info_hostname (hostname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS file_warn_info (
  id varchar(64) NOT NULL,
  hostname varchar(128) DEFAULT NULL,
  file_path varchar(1000) DEFAULT NULL,
  warn_chars varchar(1000) DEFAULT NULL COMMENT '告警关键字,逗号分隔',
  custom_shell text DEFAULT NULL COMMENT '告警时agent执行的指令',
  active varchar(8) DEFAULT '1' COMMENT '1启用 2停用',
  file_size varchar(64) DEFAULT NULL,
  warn_rows varchar(64) DEFAULT NULL,
  file_total_num varchar(64) DEFAULT NULL,
  remark varchar(500) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id),
  KEY idx_file_warn_info_hostname (hostname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS db_info_log (
  id varchar(64) NOT NULL,
  alias_name varchar(255) DEFAULT NULL,
  db_type varchar(32) DEFAULT NULL COMMENT 'mysql mariadb ...',
  db_url varchar(1000) DEFAULT NULL COMMENT 'jdbc连接地址',
  user_name varchar(128) DEFAULT NULL,
  passwd varchar(500) DEFAULT NULL COMMENT 'DES加密(base.desKey)',
  log_query_sql text DEFAULT NULL COMMENT 'LAST_TASK_TIME_MARK 换为上次采集时间',
  warn_chars varchar(1000) DEFAULT NULL COMMENT '告警关键字,逗号分隔',
  last_time varchar(32) DEFAULT NULL COMMENT '上次采集时间',
  db_state varchar(8) DEFAULT NULL COMMENT '1正常 2连接失败',
  res_times int(11) DEFAULT NULL,
  active varchar(8) DEFAULT '1' COMMENT '1启用 2停用',
  account varchar(64) DEFAULT NULL,
  remark varchar(500) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS heath_monitor (
  id varchar(64) NOT NULL,
  app_name varchar(255) DEFAULT NULL,
  heath_url varchar(1000) DEFAULT NULL COMMENT 'http(s)地址 或 host:port',
  method varchar(16) DEFAULT 'GET',
  post_str text DEFAULT NULL,
  heath_status varchar(16) DEFAULT '200' COMMENT '期望的状态码',
  res_keyword varchar(500) DEFAULT NULL COMMENT '响应须包含的字符',
  res_times int(11) DEFAULT NULL,
  state varchar(8) DEFAULT NULL COMMENT '1正常 2异常',
  active varchar(8) DEFAULT '1' COMMENT '1启用 2停用',
  account varchar(64) DEFAULT NULL,
  remark varchar(500) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mail_set (
  id varchar(64) NOT NULL,
  send_mail varchar(255) DEFAULT NULL COMMENT '发件邮箱',
  from_mail_name varchar(255) DEFAULT NULL COMMENT '发件账号',
  from_pwd varchar(500) DEFAULT NULL COMMENT 'DES加密(base.desKey)',
  smtp_host varchar(255) DEFAULT NULL,
  smtp_port varchar(16) DEFAULT NULL,
  smtp_ssl varchar(8) DEFAULT NULL COMMENT '1使用SSL',
  to_mail varchar(1000) DEFAULT NULL COMMENT '收件邮箱,逗号分隔',
  active varchar(8) DEFAULT '1' COMMENT '2暂停发送',
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS account_info;
CREATE TABLE account_info (
  id varchar(64) NOT NULL PRIMARY KEY,
  account varchar(64) NOT NULL,
  real_name varchar(64),
  passwd varchar(128),
  role varchar(32),
  state varchar(8),
  remark varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- the account that base.account names, used where the session holds none (no login route)
INSERT INTO account_info (id, account, real_name, role, state, remark)
VALUES ('1', 'admin', '管理员', 'admin', '1', 'base.account');

DROP TABLE IF EXISTS host_group;
CREATE TABLE host_group (
  id varchar(64) NOT NULL PRIMARY KEY,
  group_name varchar(128),
  account varchar(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS work_handle_info;
CREATE TABLE work_handle_info (
  id varchar(64) NOT NULL PRIMARY KEY,
  work_info_id varchar(64),
  work_content text,
  state varchar(8),
  handle_account_name varchar(64),
  accept_account_name varchar(64),
  create_time datetime,
  KEY idx_work_handle_info_work (work_info_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS work_info;
CREATE TABLE work_info (
  id varchar(64) NOT NULL PRIMARY KEY,
  work_code varchar(64),
  work_title varchar(255),
  work_content text,
  work_type varchar(64),
  work_level varchar(32),
  work_private varchar(8),
  work_score varchar(8),
  state varchar(8),
  group_id varchar(500),
  add_account varchar(64),
  add_account_name varchar(64),
  accept_account varchar(64),
  accept_account_name varchar(64),
  file_count varchar(16),
  create_time datetime,
  update_time datetime
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 资产设备
CREATE TABLE IF NOT EXISTS equipment_info (
  id varchar(64) NOT NULL,
  open_id varchar(255) DEFAULT NULL,
  name varchar(255) DEFAULT NULL,
  xinghao varchar(255) DEFAULT NULL,
  person varchar(255) DEFAULT NULL,
  dept varchar(255) DEFAULT NULL,
  code varchar(255) DEFAULT NULL,
  gongyingshang varchar(255) DEFAULT NULL,
  price varchar(255) DEFAULT NULL,
  caigou_date varchar(255) DEFAULT NULL,
  remark varchar(1000) DEFAULT NULL,
  weibao_date varchar(255) DEFAULT NULL,
  account varchar(255) DEFAULT NULL,
  group_id varchar(500) DEFAULT NULL,
  zi_chan_lei_bie varchar(255) DEFAULT NULL,
  zi_chan_state varchar(255) DEFAULT NULL,
  zi_chan_location varchar(255) DEFAULT NULL,
  brand varchar(255) DEFAULT NULL,
  order_code varchar(255) DEFAULT NULL,
  contract_code varchar(255) DEFAULT NULL,
  supplier_contact varchar(255) DEFAULT NULL,
  asset_desc varchar(1000) DEFAULT NULL,
  asset_category varchar(255) DEFAULT NULL,
  asset_serial_number varchar(255) DEFAULT NULL,
  user_code varchar(255) DEFAULT NULL,
  asset_manager varchar(255) DEFAULT NULL,
  expect_service_life varchar(255) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 资产维修(changeType 1)、处置(2)、盘点(3)记录
CREATE TABLE IF NOT EXISTS equipment_change (
  id varchar(64) NOT NULL,
  change_name varchar(255) DEFAULT NULL,
  change_type varchar(8) DEFAULT NULL,
  change_date varchar(64) DEFAULT NULL,
  change_desc text DEFAULT NULL,
  account varchar(64) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 资产领用
CREATE TABLE IF NOT EXISTS equipment_draw (
  id varchar(64) NOT NULL,
  draw_dept varchar(255) DEFAULT NULL,
  remark varchar(255) DEFAULT NULL,
  jing_ban_ren varchar(255) DEFAULT NULL,
  draw_person varchar(255) DEFAULT NULL,
  draw_date varchar(255) DEFAULT NULL,
  draw_use varchar(255) DEFAULT NULL,
  draw_back_date varchar(255) DEFAULT NULL,
  draw_state varchar(255) DEFAULT NULL,
  draw_content text DEFAULT NULL,
  account varchar(64) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 资产设备自定义扩展字段
CREATE TABLE IF NOT EXISTS equipment_ext (
  id varchar(64) NOT NULL,
  equipment_info_id varchar(64) DEFAULT NULL,
  equipment_f0 varchar(255) DEFAULT NULL,
  equipment_f1 varchar(255) DEFAULT NULL,
  equipment_f2 varchar(255) DEFAULT NULL,
  equipment_f3 varchar(255) DEFAULT NULL,
  equipment_f4 varchar(255) DEFAULT NULL,
  equipment_f5 varchar(255) DEFAULT NULL,
  equipment_f6 varchar(255) DEFAULT NULL,
  equipment_f7 varchar(255) DEFAULT NULL,
  equipment_f8 varchar(255) DEFAULT NULL,
  equipment_f9 varchar(255) DEFAULT NULL,
  equipment_f10 varchar(255) DEFAULT NULL,
  equipment_f11 varchar(255) DEFAULT NULL,
  equipment_f12 varchar(255) DEFAULT NULL,
  equipment_f13 varchar(255) DEFAULT NULL,
  equipment_f14 varchar(255) DEFAULT NULL,
  equipment_f15 varchar(255) DEFAULT NULL,
  equipment_f16 varchar(255) DEFAULT NULL,
  equipment_f17 varchar(255) DEFAULT NULL,
  equipment_f18 varchar(255) DEFAULT NULL,
  equipment_f19 varchar(255) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 资产设备操作记录
CREATE TABLE IF NOT EXISTS equipment_handle (
  id varchar(64) NOT NULL,
  equipment_info_id varchar(64) DEFAULT NULL,
  work_content text DEFAULT NULL,
  account_name varchar(64) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  allow_del varchar(8) DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 知识库
CREATE TABLE IF NOT EXISTS knowledge_base (
  id varchar(64) NOT NULL,
  know_title varchar(255) DEFAULT NULL,
  know_content text DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 采购订单
CREATE TABLE IF NOT EXISTS order_info (
  id varchar(64) NOT NULL,
  order_code varchar(64) DEFAULT NULL,
  order_title varchar(255) DEFAULT NULL,
  order_gys varchar(255) DEFAULT NULL,
  order_date varchar(32) DEFAULT NULL,
  order_jbr varchar(64) DEFAULT NULL,
  order_contact varchar(64) DEFAULT NULL,
  order_phone varchar(64) DEFAULT NULL,
  total_amount varchar(32) DEFAULT NULL,
  total_amount_tax varchar(32) DEFAULT NULL,
  order_remark varchar(1000) DEFAULT NULL,
  account varchar(64) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 采购订单明细
CREATE TABLE IF NOT EXISTS order_instance (
  id varchar(64) NOT NULL,
  order_info_id varchar(64) DEFAULT NULL,
  order_num int DEFAULT NULL,
  prod_name varchar(255) DEFAULT NULL,
  prod_desc varchar(1000) DEFAULT NULL,
  prod_num varchar(32) DEFAULT NULL,
  prod_unit_price varchar(32) DEFAULT NULL,
  total_amount varchar(32) DEFAULT NULL,
  total_amount_tax varchar(32) DEFAULT NULL,
  create_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
