/* 
 * This is a auto generated file from the model definition.
 */


create table sites(
  id bigint(19) not null auto_increment ,
  name varchar(50) not null,
  currency int null,
  constraint pk_sites primary key(id)
)engine=innodb;


create table customers(
  id bigint(19) not null auto_increment ,
  site_id bigint(19) not null,
  name varchar(50) not null,
  email varchar(70) null,
  currency int null,
  balance int null,
  tax_id varchar(200) null,
  created_at timestamp null,
  deleted varchar(150) null,
  constraint pk_customers primary key(id),
  index fk_customers_site_id (site_id)
)engine=innodb;


create table leads(
  id bigint(19) not null auto_increment ,
  external_id varchar(40) not null collate utf8_bin ,
  name varchar(50) not null,
  email varchar(70) null,
  country varchar(2) not null,
  follow_up_on date null,
  currency int null,
  budget int null,
  status int null,
  created_at timestamp null,
  constraint pk_leads primary key(id),
  constraint uk_leads_external_id unique key (external_id)
)engine=innodb;


create table jobs(
  id bigint(19) not null auto_increment ,
  name varchar(100) not null,
  status int not null,
  picked_by varchar(100) null,
  done_at timestamp null,
  constraint pk_jobs primary key(id)
)engine=innodb;


