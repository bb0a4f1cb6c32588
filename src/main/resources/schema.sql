create table if not exists ad_client(
  id int primary key,
  domain varchar(255)
);
create table if not exists users(
  id int primary key,
  name varchar(255),
  email varchar(255),
  passwordhash varchar(255),
  phone2 varchar(32),
  isactive char(1) default 'Y',
  smslogin char(1) default 'N',
  description varchar(255),
  ad_client_id int,
  mac clob
);
