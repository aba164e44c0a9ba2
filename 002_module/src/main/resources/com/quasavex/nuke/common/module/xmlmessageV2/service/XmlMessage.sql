CREATE TABLE ######## (
  id BIGINT NOT NULL AUTO_INCREMENT,
  uuid VARCHAR(36) NOT NULL,
  payload LONGTEXT,
  message_type VARCHAR(128),
  process_message LONGTEXT,
  process_status VARCHAR(32),
  timestamp DATETIME,
  PRIMARY KEY (id),
  UNIQUE KEY (uuid)
)
