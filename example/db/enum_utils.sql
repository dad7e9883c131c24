drop table if exists cbenums
###
create table cbenums(col_name varchar(200) not null, value int not null, name varchar(100) not null, primary key(col_name, value))
