CREATE TABLE plugin_git_mst_repository_settings (
  repo_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NOT NULL,
  setting_enable INT NOT NULL,
  repository_path VARCHAR(1024),
  username VARCHAR(255),
  password VARCHAR(1024),
  private_key TEXT,
  passphrase VARCHAR(1024),
  port_number INT,
  update_date DATETIME,
  update_user INT,
  sync_date DATETIME,
  PRIMARY KEY (repo_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE plugin_git_mst_repository_error (
  repo_id INT NOT NULL,
  error_id INT NOT NULL,
  update_date DATETIME NOT NULL,
  error_info_en TEXT,
  error_info_ja TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
