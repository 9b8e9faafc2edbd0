-- seed rows, added only where missing: the admin (initial password "admin") and the mail settings
INSERT INTO users (id, name, email, password, role, enabled)
	SELECT 1, 'admin', 'admin@localhost', '$2a$10$ZIbPjNlKhLDQ0fdiW2YGDu/6DChypPwExlUc.55XRcNjwkH2l0G32', 'ADMIN', TRUE
	FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM users WHERE id = 1);

INSERT INTO settings (name, value, type)
	SELECT * FROM (VALUES
		('spring.mail.enabled', 'false', 'boolean'),
		('spring.mail.host', 'localhost', 'text'),
		('spring.mail.port', '25', 'text'),
		('spring.mail.username', '', 'text'),
		('spring.mail.password', '', 'password'),
		('spring.mail.default-encoding', 'UTF-8', 'text'),
		('spring.mail.from', 'pwdstorage@localhost', 'text'),
		('spring.mail.newUserSubject', 'Your account in the password storage', 'text'))
	WHERE C1 NOT IN (SELECT name FROM settings);
