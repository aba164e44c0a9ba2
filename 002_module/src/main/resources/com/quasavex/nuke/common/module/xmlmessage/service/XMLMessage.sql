CREATE TABLE ######## (
  id BIGINT NOT NULL AUTO_INCREMENT,
  payload LONGTEXT,
  message_type VARCHAR(128),
  process_message LONGTEXT,
  process_status VARCHAR(32),
  timestamp DATETIME,
  PRIMARY KEY (id)
)
