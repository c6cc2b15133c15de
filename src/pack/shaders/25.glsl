attribute vec4 a_position;
uniform mat4 u_mvpMatrix;
uniform float u_psize;
void main(){gl_Position=u_mvpMatrix*a_position;gl_PointSize=u_psize;}
