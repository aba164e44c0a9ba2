-- MariaDB/MySQL tables of the Storage entities (com.quasavex.nuke.common.adapter.storage3 and storage3v2).
-- Every statement can run again on an existing schema.

-- used by entities with a plain @GeneratedValue (storage3 DailyCache) when hibernate.id.new_generator_mappings is true
CREATE TABLE IF NOT EXISTS hibernate_sequence (
    next_val BIGINT
);
INSERT INTO hibernate_sequence (next_val) SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT * FROM hibernate_sequence);

-- storage3: cache.domain.DailyCache (one row per hotel and check-in day, the values per room category as JSON)
CREATE TABLE IF NOT EXISTS daily_cache (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    hotel_code VARCHAR(128) NOT NULL,
    check_in DATE NOT NULL,
    data_map LONGTEXT,
    UNIQUE KEY uk_daily_cache (hotel_code, check_in)
);

-- storage3: cache.domain.Hotel
CREATE TABLE IF NOT EXISTS hotel (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME,
    last_modify_date DATETIME,
    hotel_code VARCHAR(128) NOT NULL,
    currency_code VARCHAR(16),
    adv_days VARCHAR(255),
    last_sync_adv_datetime DATETIME,
    fee_caches LONGTEXT,
    UNIQUE KEY uk_hotel (hotel_code)
);

-- storage3: task.entity.FetchTask (entity StorageFetchTaskV1); start_day/end_day are days from today,
-- properties are "key=value" lines (UpdateType=Change)
CREATE TABLE IF NOT EXISTS fetch_task (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME,
    last_modify_date DATETIME,
    hotel_code VARCHAR(128) NOT NULL,
    type VARCHAR(32) NOT NULL,
    start_day INT NOT NULL DEFAULT 0,
    end_day INT NOT NULL DEFAULT 365,
    change_timestamp VARCHAR(128),
    priority INT DEFAULT 5,
    cron_expression VARCHAR(128) NOT NULL,
    last_executed_date DATETIME,
    properties LONGTEXT
);

-- storage3v2: cache.domain.DailyCache (entity StorageDailyCache)
CREATE TABLE IF NOT EXISTS storage_daily_cache (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    hotel_code VARCHAR(128) NOT NULL,
    stay_date DATE NOT NULL,
    restrictions LONGTEXT,
    inventories LONGTEXT,
    fees LONGTEXT,
    cancel_policies LONGTEXT,
    rates LONGTEXT,
    occupancies LONGTEXT,
    UNIQUE KEY uk_storage_daily_cache (hotel_code, stay_date)
);

-- storage3v2: task.domain.HotelChangeTask; type Avail|Rate|Inventory, status Pending|Processing,
-- retrieve_type All|Change, start_day/end_day are days from today
CREATE TABLE IF NOT EXISTS storage_hotel_change_task (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME,
    last_modify_date DATETIME,
    hotel_code VARCHAR(128) NOT NULL,
    type VARCHAR(32) NOT NULL,
    priority INT NOT NULL DEFAULT 5,
    start_day INT NOT NULL DEFAULT 0,
    end_day INT NOT NULL DEFAULT 365,
    retrieve_type VARCHAR(32),
    change_timestamp VARCHAR(128),
    status VARCHAR(32) NOT NULL DEFAULT 'Pending',
    cron_expression VARCHAR(128) NOT NULL,
    last_executed_date DATETIME NOT NULL DEFAULT '1970-01-02 00:00:00',
    last_retrieved_date DATETIME NOT NULL DEFAULT '1970-01-02 00:00:00',
    properties LONGTEXT,
    KEY idx_storage_hotel_change_task_status (status),
    KEY idx_storage_hotel_change_task_hotel (hotel_code)
);

-- storage3v2: task.domain.FetchTask (entity FetchTask); status Pending|Processing|Success|Fail
CREATE TABLE IF NOT EXISTS storage_fetch_task (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME,
    last_modify_date DATETIME,
    task_key VARCHAR(64) NOT NULL,
    hotel_code VARCHAR(128) NOT NULL,
    type VARCHAR(32) NOT NULL,
    change_timestamp VARCHAR(128),
    start_date DATE NOT NULL,
    end_date DATE NOT NULL,
    priority INT DEFAULT 5,
    status VARCHAR(32) NOT NULL,
    properties LONGTEXT,
    message LONGTEXT,
    hotel_change_task_id BIGINT,
    UNIQUE KEY uk_storage_fetch_task_key (task_key),
    KEY idx_storage_fetch_task_status (status)
);

-- storage3v2: task.domain.RefreshTask; time_zone is a Joda zone id (e.g. Asia/Shanghai)
CREATE TABLE IF NOT EXISTS storage_refresh_task (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    create_date DATETIME,
    last_modify_date DATETIME,
    hotel_code VARCHAR(128) NOT NULL,
    time_zone VARCHAR(64),
    priority INT NOT NULL DEFAULT 5,
    cron_expression VARCHAR(128) NOT NULL,
    last_executed_date DATETIME NOT NULL DEFAULT '1970-01-02 00:00:00',
    last_succeed_date DATETIME,
    properties LONGTEXT
);
