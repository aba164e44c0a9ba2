-- The config table that DatabaseConfiguration reads (spring/config.xml), created at startup
CREATE TABLE IF NOT EXISTS config (
    name VARCHAR(200) NOT NULL PRIMARY KEY,
    value TEXT,
    timestamp TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
);
INSERT IGNORE INTO config (name, value) VALUES ('example.db.greeting', 'hello from the config table');
