-- MariaDB/MySQL tables of the ARI entities (com.quasavex.nuke.common.adapter.ari.*).
-- The table of the application's own AbstractRetrieveTask entity (pull v1) is the application's; it needs the
-- columns of DomainObject (id, create_date, last_modify_date) and of AbstractRetrieveTask (supplier_code,
-- hotel_code, type, start_day, end_day, max_length_of_stay, priority, room_type_codes, rate_plan_codes,
-- properties, cron_expression, last_executed_date, last_retrieved_date; both dates never null: a new task fires
-- at once and first retrieves everything).

-- used by entities with a plain @GeneratedValue when hibernate.id.new_generator_mappings is true
CREATE TABLE IF NOT EXISTS hibernate_sequence (
    next_val BIGINT
);
INSERT INTO hibernate_sequence (next_val) SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT * FROM hibernate_sequence);

CREATE TABLE IF NOT EXISTS availability_cache (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    hotel_code VARCHAR(128) NOT NULL,
    check_in DATE NOT NULL,
    los INT NOT NULL,
    timestamp BIGINT,
    availabilities LONGTEXT,
    UNIQUE KEY uk_availability_cache (hotel_code, check_in, los)
);

CREATE TABLE IF NOT EXISTS availability_change (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    change_datetime VARCHAR(64) NOT NULL,
    hotel_code VARCHAR(128) NOT NULL,
    changes LONGTEXT,
    KEY idx_availability_change_datetime (change_datetime)
);

CREATE TABLE IF NOT EXISTS daily_change (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    change_datetime VARCHAR(64) NOT NULL,
    hotel_code VARCHAR(128) NOT NULL,
    changes LONGTEXT,
    KEY idx_daily_change_datetime (change_datetime)
);

CREATE TABLE IF NOT EXISTS change_log (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    hotel_code VARCHAR(128) NOT NULL,
    change_datetime VARCHAR(64) NOT NULL,
    los_inventory_changes LONGTEXT,
    rate_changes LONGTEXT,
    inventory_changes LONGTEXT,
    fplos_changes LONGTEXT,
    restrictions_changes LONGTEXT,
    availability_rate_changes LONGTEXT,
    availability_inventory_changes LONGTEXT,
    KEY idx_change_log_datetime (change_datetime)
);

CREATE TABLE IF NOT EXISTS update_availability_tasks (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME(3),
    last_modify_date DATETIME(3),
    availability_change_id BIGINT NOT NULL,
    channel_code VARCHAR(128) NOT NULL,
    hotel_Code VARCHAR(128) NOT NULL,
    update_type VARCHAR(128),
    error_message LONGTEXT
);

CREATE TABLE IF NOT EXISTS update_error (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    category_update_summaries LONGTEXT,
    channel_code VARCHAR(64) NOT NULL,
    hotel_code VARCHAR(64) NOT NULL,
    UNIQUE KEY uk_update_error (channel_code, hotel_code)
);

CREATE TABLE IF NOT EXISTS error_message (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    action VARCHAR(128),
    message LONGTEXT,
    detail LONGTEXT,
    hotel VARCHAR(128),
    task_key VARCHAR(128),
    supplier VARCHAR(128),
    create_date DATETIME(3)
);

CREATE TABLE IF NOT EXISTS retrieve_task (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME(3),
    last_modify_date DATETIME(3),
    supplier_code VARCHAR(128) NOT NULL,
    hotel_code VARCHAR(128) NOT NULL,
    type VARCHAR(32) NOT NULL,
    retrieve_type VARCHAR(32) NOT NULL,
    start_day INT NOT NULL,
    end_day INT NOT NULL,
    priority INT NOT NULL DEFAULT 0,
    request_categories VARCHAR(255),
    properties VARCHAR(4000),
    cron_expression VARCHAR(128) NOT NULL,
    last_executed_date DATETIME(3) NOT NULL DEFAULT '1970-01-01 00:00:00',
    last_retrieved_date DATETIME(3) NOT NULL DEFAULT '1970-01-01 00:00:00',
    KEY idx_retrieve_task_hotel (hotel_code)
);

CREATE TABLE IF NOT EXISTS update_task (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME(3),
    last_modify_date DATETIME(3),
    task_key VARCHAR(64) NOT NULL,
    supplier_code VARCHAR(128) NOT NULL,
    hotel_code VARCHAR(128) NOT NULL,
    type VARCHAR(32),
    retrieve_type VARCHAR(32),
    since DATETIME(3),
    start_date DATE,
    end_date DATE,
    priority INT NOT NULL DEFAULT 0,
    status VARCHAR(32) NOT NULL,
    message LONGTEXT,
    request_categories VARCHAR(255),
    properties VARCHAR(4000),
    UNIQUE KEY uk_update_task_key (task_key),
    KEY idx_update_task_status (status),
    KEY idx_update_task_hotel (hotel_code)
);
