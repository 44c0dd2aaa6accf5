package it.fenbezo.model;

public class FolderObj {
}
