CREATE TABLE IF NOT EXISTS acc_pccenter_index(pkid INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR, name VARCHAR);
CREATE TABLE IF NOT EXISTS acc_branch_index(pkid INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR, acc_pccenterid INT);
CREATE TABLE IF NOT EXISTS acc_tax_filing_index(pkid INT AUTO_INCREMENT PRIMARY KEY, pc_center INT, name VARCHAR, date_start TIMESTAMP, date_end TIMESTAMP, status VARCHAR DEFAULT 'OPEN');
CREATE TABLE IF NOT EXISTS acc_invoice_index(pkid INT AUTO_INCREMENT PRIMARY KEY, branch INT, date_issued TIMESTAMP, total DECIMAL(20,2), tax DECIMAL(20,2), outstanding DECIMAL(20,2));
CREATE TABLE IF NOT EXISTS acc_credit_memo_index(pkid INT AUTO_INCREMENT PRIMARY KEY, invoice INT, tax_filing INT, amount DECIMAL(20,2), tax DECIMAL(20,2), userid INT);
